#!/usr/bin/env bash
# Brings the AARs and the apklib into the build (Maven puts none on a class path): unzips each one's classes
# into target/classes, links the app's and the AARs' resources with aapt into R and a resource
# APK, and writes the test config through which Robolectric finds that APK.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/aar-res" "$target/generated-sources/r" "$target/no-sources" \
    "$target/test-classes/com/android/tools"

res_args=(-S src/main/res)
packages=com.norvavo.android
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$target/aar-res/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$target/classes"; fi
        done
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
        packages="$packages:$package"
    fi
done

# An apklib (the page indicator) brings sources and res: its sources are a source root of the pom.
# Only the circle indicator is used; the tab indicators' IcsLinearLayout doesn't compile on API 35.
for apklib in "$target"/aars/*.apklib; do
    [ -f "$apklib" ] || continue
    dir=$target/apklib
    if [ ! -d "$dir" ]; then
        unzip -q -o "$apklib" src/com/viewpagerindicator/CirclePageIndicator.java \
            src/com/viewpagerindicator/PageIndicator.java 'res/*' AndroidManifest.xml -d "$dir"
    fi
    res_args+=(-S "$dir/res")
    packages="$packages:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)"
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
    $( [ -d src/main/assets ] && echo "-A src/main/assets" ) \
    -I "$framework" -J "$target/generated-sources/r" --extra-packages "$packages" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=net.selvebex.selvebex
PROPS
