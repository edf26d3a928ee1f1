#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, makes R with Debian's aapt from the app's,
# the stubs' and the AARs' resources, strips android-all for kotlinc and writes Robolectric's
# test_config.properties. Called by the pom in generate-sources; $1 is the project folder.
set -euo pipefail
base=$1
t=$base/target
rm -rf "$t/aar" "$t/aar-classes" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/aar-classes" "$t/generated-sources/r" "$t/robolectric-config/com/android/tools"
res=(-S "$base/src/main/res" -S "$base/stubs/res")
pkgs=com.hololo.tutorial.library
i=0
while IFS= read -r aar; do
  i=$((i + 1))
  d=$t/aar/$i
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$t/aar-classes"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs=$pkgs:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  fi
done < <(find "$t/aars" -name '*.aar' | sort)
rm -rf "$t/aar-classes/META-INF"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$pkgs" -F "$t/resources.ap_"
cp "$t/tools/android-all.jar" "$t/tools/android-all-kotlin.jar"
zip -q -d "$t/tools/android-all-kotlin.jar" 'META-INF/*.kotlin_module' || true
cat > "$t/robolectric-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.dalvevel.dominocounter
PROPS
