#!/bin/sh
# Regenerates the flat Android dependency block of pom.xml (dev-time only, never run by the build):
# ../shared/reference/tools/android-deps.py, with Compose Multiplatform's org.jetbrains.compose
# modules left out (on Android they only forward to the androidx.compose ones listed here), and
# OkHttp 4 taken as the plain JVM jar it is.
# Paste the output between the BEGIN/END markers of pom.xml.
exec python3 - "$@" <<'PY'
import re, sys
src = open(__import__('os').path.join('..', 'shared', 'reference', 'tools', 'android-deps.py')).read()
src = src.replace("SKIP = re.compile(r'(", "SKIP = re.compile(r'(^org\\.jetbrains\\.compose\\..*|")
exec(compile(src.replace("if __name__ == '__main__':", "if False:"), 'android-deps.py', 'exec'))
# OkHttp 4 is a plain JVM jar; only its newest (KMP) root module points at okhttp-android.
for a in ('okhttp', 'logging-interceptor', 'mockwebserver'):
    MAPPED[('com.squareup.okhttp3', a)] = a
main('''main
 androidx.activity:activity-compose:1.11.0 androidx.activity:activity-ktx:1.11.0 androidx.appcompat:appcompat:1.7.1
 androidx.compose.material3:material3-android:1.4.0 androidx.compose.foundation:foundation-android:1.9.4
 androidx.compose.ui:ui-android:1.9.4 androidx.navigation:navigation-compose-android:2.9.4
 androidx.constraintlayout:constraintlayout-compose-android:1.1.1 androidx.constraintlayout:constraintlayout:2.2.0
 androidx.lifecycle:lifecycle-runtime-compose-android:2.9.4 androidx.lifecycle:lifecycle-viewmodel-compose-android:2.9.4
 androidx.lifecycle:lifecycle-livedata-ktx:2.8.7 androidx.lifecycle:lifecycle-process:2.9.4
 androidx.hilt:hilt-lifecycle-viewmodel-compose:1.3.0 androidx.hilt:hilt-navigation-compose:1.3.0
 androidx.datastore:datastore-preferences-android:1.1.7
 androidx.media3:media3-exoplayer:1.9.1 androidx.media3:media3-ui-compose:1.9.1 com.google.dagger:hilt-android:2.57.2
 org.jetbrains.kotlinx:kotlinx-serialization-json-jvm:1.9.0 org.jetbrains.kotlinx:kotlinx-collections-immutable-jvm:0.5.2 org.jetbrains.kotlinx:kotlinx-datetime-jvm:0.6.2
 com.google.android.material:material:1.6.0 androidx.work:work-runtime-ktx:2.11.2 androidx.preference:preference:1.2.1
 androidx.recyclerview:recyclerview:1.4.0 androidx.databinding:viewbinding:8.13.0 com.android.billingclient:billing:8.3.0
 com.squareup.okhttp3:okhttp:4.12.0 com.squareup.okhttp3:logging-interceptor:4.12.0
 com.squareup.retrofit2:retrofit:2.11.0 com.squareup.retrofit2:converter-gson:2.11.0
 io.coil-kt.coil3:coil-compose-android:3.4.0 io.coil-kt.coil3:coil-network-okhttp:3.4.0 io.coil-kt.coil3:coil-svg:3.4.0
 com.google.android.play:review:2.0.2 io.reactivex.rxjava2:rxjava:2.2.21
 test androidx.compose.ui:ui-test-junit4-android:1.9.3 androidx.test:monitor:1.8.0
 androidx.test.espresso:espresso-idling-resource:3.7.0 androidx.work:work-testing:2.11.2
 com.squareup.okhttp3:mockwebserver:4.12.0'''.split() + sys.argv[1:])
PY
