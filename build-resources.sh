#!/usr/bin/env bash
# Run by Maven before compiling: puts each AAR's classes on the class path and links the app's and
# the AARs' resources with aapt into R classes and a resource apk, which Robolectric loads through
# test_config.properties.
set -e
cd target
mkdir -p classes gen test-classes/com/android/tools
res= pkgs=
for a in aar/*.aar; do
   d=${a%.aar}
   rm -rf "$d" && unzip -qo "$a" -d "$d"
   [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d classes -x 'META-INF/*'
   [ -d "$d/res" ] && res="$res -S $d/res"
   [ -s "$d/R.txt" ] && pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
   --extra-packages "${pkgs#:}" -I /usr/share/android-framework-res/framework-res.apk -J gen -F resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/../src/main/AndroidManifest.xml" \
   "$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
