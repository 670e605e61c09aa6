package permissions

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

/**
 * The runtime permissions the app asks for. Each array is one instance, so it stays stable across
 * recompositions.
 */
object AppPermissions {
    private val storage =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(Manifest.permission.READ_MEDIA_AUDIO)
        else arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

    private val ringtone = arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)

    fun storagePermissions(): Array<String> = storage

    fun ringtonePermissions(): Array<String> = ringtone

    fun hasStoragePermission(context: Context): Boolean = context.hasAll(storage)

    /**
     * True when the contact-ringtone permissions are granted.
     */
    fun hasPermissions(context: Context): Boolean = context.hasAll(ringtone)

    private fun Context.hasAll(permissions: Array<String>) = permissions.all {
        ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
    }
}
