#!/usr/bin/env bash
# Unpacks each AAR that Maven copied into target/aar, puts its classes into target/classes (Maven
# puts no AAR on a class path), makes R for the app and for every AAR with resources (Debian's
# aapt), and points Robolectric at the packaged resources. Called by the build with the target folder.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes"
for aar in "$target"/aar/*.aar; do
    dir=${aar%.aar}
    [ -d "$dir" ] && continue
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$target/classes" && jar xf "$jar")
    done
done
gen=$target/generated-sources/r
res=(-S "$base/src/main/res")
pkgs=()
while read -r manifest; do
    dir=$(dirname "$manifest")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)")
    fi
done < <(find "$target/aar" -name AndroidManifest.xml | sort)
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -J "$gen" -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$target/app.ap_"
# The first commit already holds the app's Manifest class.
rm -f "$gen/com/calnenia/lcelectric/Manifest.java"
config=$target/test-classes/com/android/tools
mkdir -p "$config"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.calnenia.lcelectric\n' \
    "$target/app.ap_" "$base/src/main/AndroidManifest.xml" > "$config/test_config.properties"
