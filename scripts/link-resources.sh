#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path
# (target/classes) and links the app's resources with every AAR's through Debian's aapt into R classes
# (target/generated-sources/r) and a resource APK (target/resources.ap_) for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf target/aar target/generated-sources/r
mkdir -p target/aar target/classes target/generated-sources/r target/test-config/com/android/tools
res_args=() packages=()
for aar in target/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=target/aar/$name
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$base/$aar")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$j" ] && (cd target/classes && jar xf "$base/$j")
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
rm -rf target/classes/META-INF/*.kotlin_module
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A src/main/assets -I "$framework" -J target/generated-sources/r -F target/resources.ap_ \
    --extra-packages "$extra"
cat > target/test-config/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$base/target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.galvabex.collage.maker.photo.editor
PROPS
