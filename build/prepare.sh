#!/usr/bin/env bash
# Before compiling: unpacks the AARs (classes and resources), makes R and the resource apk with Debian's aapt,
# and generates the SQLDelight code. Args: <main aars> <all aars incl. test> <sqldelight class path> (':'-separated)
set -euo pipefail
T=target
rm -rf $T/aars $T/aar-classes $T/aar-test-classes $T/generated-sources/r $T/generated-sources/sqldelight
mkdir -p $T/aars $T/aar-classes $T/aar-test-classes/com/android/tools $T/generated-sources/r $T/generated-sources/sqldelight
unpack() { # aar, classes dir
  local d=$T/aars/$(basename "$1" .aar)
  mkdir -p "$d" && unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  return 0
}
for a in ${1//:/ }; do unpack "$a" $T/aar-classes; done
for a in ${2//:/ }; do case ":$1:" in *":$a:"*) ;; *) unpack "$a" $T/aar-test-classes;; esac; done
res=(); pkgs=()
for a in ${1//:/ }; do
  d=$T/aars/$(basename "$a" .aar)
  [ -d "$d/res" ] || continue
  # aapt v1 reads neither <id name="x"/> nor a format on an android: attribute in values, nor @id before its @+id
  find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
  find "$d/res" -path '*layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay --no-version-vectors -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
javac -nowarn -d $T/aar-classes $(find $T/generated-sources/r -name R.java)
cat > $T/aar-test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.evvalor.skipsdk_ui
PROPS
if ls src/main/sqldelight/cache/*.sq >/dev/null 2>&1; then
  java -cp "$3" build/SqlDelightGen.java src/main/sqldelight $T/generated-sources/sqldelight com.evvalor.skipshopper.cache SkipSDKDatabase
fi
