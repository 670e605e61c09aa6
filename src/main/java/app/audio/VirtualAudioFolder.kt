/*
 * Builds one read-only list of the virtual audio folders available on the running Android version,
 * in a fixed order.
 */
package app.audio

import android.os.Build

import androidx.compose.runtime.Immutable

import com.ralroza.musiccutter.feature.home.domain.VirtualAudioFolderAll
import com.ralroza.musiccutter.feature.home.domain.VirtualAudioFolderCustom
import com.ralroza.musiccutter.feature.home.domain.VirtualAudioFolderQ
import com.ralroza.musiccutter.feature.home.domain.VirtualAudioFolderR
import com.ralroza.musiccutter.feature.home.domain.VirtualAudioFolderS

@Immutable
interface VirtualAudioFolder {
    val name: String

    companion object {
        /**
         * Built once when the companion initializes: custom and all-folder entries come first,
         * then the Q, R and S groups, each added only when SDK_INT reaches that level, so newer
         * devices get a superset.
         */
        val entries = mutableListOf<VirtualAudioFolder>().apply {
            addAll(VirtualAudioFolderCustom.entries)
            addAll(VirtualAudioFolderAll.entries)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                addAll(VirtualAudioFolderQ.entries)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                addAll(VirtualAudioFolderR.entries)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                addAll(VirtualAudioFolderS.entries)
            }
        }.toList()
    }
}
