#!/usr/bin/env bash
# Run by Maven: unpacks the .aar files, builds R and target/resources.ap_ with aapt for Robolectric.
set -euo pipefail
t=$PWD/target
rm -rf "$t/aar-unpacked" "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=() pkgs=()
for aar in "$t"/aar/*.aar; do
  d=$t/aar-unpacked/$(basename "$aar" .aar)
  mkdir -p "$d" && (cd "$d" && jar xf "$aar")
  [ ! -f "$d/classes.jar" ] || (cd "$t/classes" && jar xf "$d/classes.jar" && rm -rf META-INF)
  if [ -d "$d/res" ]; then
    # aapt v1 wants <item type="id"> where newer libraries write <id>
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
  fi
  [ ! -s "$d/R.txt" ] || pkgs+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
  -F "$t/resources.ap_" -J "$t/generated-sources/r"
rm "$t/generated-sources/r/ir/ralrinor/app/R.java" # the committed R.java is compiled
printf '%s\n' "android_merged_manifest=$PWD/src/main/AndroidManifest.xml" "android_resource_apk=$t/resources.ap_" \
  android_custom_package=ir.ralrinor.app > "$t/test-classes/com/android/tools/test_config.properties"
