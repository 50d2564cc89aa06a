#!/bin/bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied the AARs
# to target/aar (compile scope) and target/test-aar (Robolectric's androidx.test AARs).
#  1. puts each AAR's classes.jar on the class paths: unzipped into target/classes / target/test-classes
#  2. aapt: R.java for the app (final ids) and every library package, and the resources APK
#  3. com/android/tools/test_config.properties, which tells Robolectric where that APK is
# Needs Debian's aapt and android-framework-res. Usage: gen-res.sh <basedir> <build dir>
set -euo pipefail
base=$1 target=$2
framework=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$framework" ] || ! command -v unzip >/dev/null; then
  echo "gen-res.sh needs: apt-get install -y aapt android-framework-res unzip" >&2; exit 1
fi
gen=$target/generated-sources/r

# unzip <dir>/*.aar to <dir>/<name>/ and their jars (classes.jar, libs/*.jar) into <classes dir>
unpack() {
  local dir=$1 classes=$2 aar d jar
  mkdir -p "$classes"
  for aar in "$dir"/*.aar; do
    d=${aar%.aar}
    rm -rf "$d" && unzip -q "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
    done
  done
}
unpack "$target/aar" "$target/classes"
unpack "$target/test-aar" "$target/test-classes"

res_args=() pkgs=()
for d in "$target"/aar/*/; do
  has_res=$(ls -A "$d/res" 2>/dev/null || true)
  if [ -n "$has_res" ]; then res_args+=(-S "$d/res"); fi
  # library code reads <its package>.R at run time: give every library with resources its own R
  if [ -n "$has_res" ] || [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

rm -rf "$gen" && mkdir -p "$gen"
assets=()
if [ -d "$base/src/main/assets" ]; then assets=(-A "$base/src/main/assets"); fi
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_"

# Robolectric 4.18 reads android_merged_manifest, android_resource_apk and android_custom_package.
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.nordalin.asmr
PROPS
