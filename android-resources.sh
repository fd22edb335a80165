#!/usr/bin/env bash
# Run by Maven before compiling. Unpacks each AAR that Maven copied to target/aar and puts its
# classes on the class path (Maven puts no AAR there). Then aapt links the app's resources with
# the AARs' and writes R.java for the app and each AAR package, the resource APK, and the file
# that tells Robolectric where they are.
set -e
cd "$(dirname "$0")"
top=$(pwd)
res=()
packages=
for aar in target/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$top/$aar")
    case $aar in
        target/aar/androidx.test*)
            # Robolectric's own AARs: tests only.
            classes=target/test-classes ;;
        *)
            classes=target/classes
            [ -d "$dir/res" ] && res+=(-S "$dir/res")
            packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml") ;;
    esac
    mkdir -p "$classes" && (cd "$classes" && jar xf "$top/$dir/classes.jar")
done
mkdir -p target/generated-sources/r target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${packages#:}" \
    -J target/generated-sources/r -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$top/target/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.galvetia.www.musicstockv02
EOF
