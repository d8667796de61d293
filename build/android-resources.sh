#!/usr/bin/env bash
# Unpacks the AAR dependencies, puts their classes on the class path and links all
# Android resources with Debian's aapt (v1) into target/resources.ap_ and R classes.
# Usage: android-resources.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
cd "$target"
mkdir -p classes generated-sources/r test-classes/com/android/tools
res_dirs=()
packages=()
for aar in aar/*.aar; do
  name=${aar%.aar}
  if [ ! -d "$name" ] || [ "$aar" -nt "$name" ]; then
    rm -rf "$name"; unzip -q -o "$aar" -d "$name"
  fi
  [ -f "$name/classes.jar" ] && unzip -q -o "$name/classes.jar" -d classes -x 'META-INF/*'
  if [ -f "$name/res/values/values.xml" ]; then
    sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' "$name/res/values/values.xml"
  fi
  if [ -d "$name/res" ] && [ -n "$(ls -A "$name/res")" ]; then
    res_dirs+=(-S "$name/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$name/AndroidManifest.xml" | head -1)
    case "$pkg" in
      androidx.cardview|androidx.recyclerview) ;;   # the first commit ships these R classes
      *) packages+=("$pkg") ;;
    esac
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_dirs[@]}" \
  -A "$base/src/main/assets" -I "$framework" \
  -J generated-sources/r -F resources.ap_ --extra-packages "$extra"
rm -f generated-sources/r/daldanor/pdvmobile/R.java   # the first commit ships it
cat > test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=daldanor.pdvmobile
PROPS
