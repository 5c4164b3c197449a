#!/usr/bin/env bash
# Stands in for the Android Gradle plugin's resource step: puts the classes of the unpacked AARs on
# the class path (target/classes), and runs Debian's aapt over the app's and the libraries' res/
# to write R.java and the resource package that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target; U=$T/unpacked; GEN=$T/generated-sources/r
mkdir -p "$T/classes" "$T/test-classes" "$GEN" "$U"
res=(-S src/main/res); pkgs=()
for archive in "$T"/aars/*; do
  lib=$U/$(basename "${archive%.*}")
  [[ -d $lib ]] || unzip -qo "$archive" -d "$lib"
  dest=$T/classes
  test_only=false
  [[ $lib == */monitor || $lib == */espresso-* ]] && test_only=true && dest=$T/test-classes
  for jar in "$lib"/classes.jar "$lib"/libs/*.jar; do
    [[ -f $jar ]] && unzip -qo "$jar" -d "$dest"
  done
  if [[ -d $lib/res && $test_only == false ]]; then
    res+=(-S "$lib/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$GEN" -F "$T/resources.ap_"
# The first commit's Manifest.java holds the app's custom permission: keep it, drop aapt's copy.
rm -f "$GEN"/it/seat/gialloemergenza/app/Manifest.java
# Where Robolectric finds the app's manifest, resources and assets.
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=it.seat.gialloemergenza.app
PROPS
