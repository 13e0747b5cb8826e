#!/usr/bin/env bash
# Resource step of the build (run by Maven in generate-sources): unpacks every aar, puts its classes
# into target/classes, runs aapt once over src/main/res and every aar's res to make R (for the app's
# package, the packages its files import R from, and each aar's own package) and the resource apk, and
# writes the test_config.properties through which Robolectric reads that apk.
set -euo pipefail
aapt=${1:-aapt}
framework=${2:-/usr/share/android-framework-res/framework-res.apk}
cd "$(dirname "$0")"
target=$PWD/target
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

res_args=(-S src/main/res)
packages=com.garnolia.ad
for file in "$target"/aars/*.aar; do
    aar=${file%.aar}
    [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$target/classes"
    [ -d "$aar/res" ] && res_args+=(-S "$aar/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && packages+=":$package"
done

"$aapt" package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/app.ap_" --extra-packages "$packages"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.s10launcher.galaxy.launcher
PROPS
