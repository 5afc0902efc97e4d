#!/bin/sh
# Runs from Maven (generate-sources) after dependency:copy-dependencies put every AAR in target/aar/.
# 1) unzips each AAR, 2) extracts its classes.jar (+ libs/*.jar) into target/classes so javac/surefire see them,
# 3) runs aapt v1 over app res + all AAR res -> R.java (app + every library package) and resources.ap_,
# 4) writes com/android/tools/test_config.properties for Robolectric.
set -e
B=$(pwd)/target; PKG=com.dalladex.echobeachmagic
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f $FW ]; then
  apt-get install -y aapt android-framework-res >/dev/null || { apt-get update >/dev/null && apt-get install -y aapt android-framework-res >/dev/null; }
fi
# up to date? (mvn clean to force)
[ -f $B/resources.ap_ ] && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml pom.xml build-res.sh -newer $B/resources.ap_ 2>/dev/null)" ] && exit 0
mkdir -p $B/classes $B/test-classes/com/android/tools $B/generated-sources/aapt
RES="-S src/main/res"; EXTRA=""
x() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }
for aar in $B/aar/*.aar; do
  d=${aar%.aar}; rm -rf $d; mkdir -p $d; x $aar $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && x $j $B/classes; done
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then
    RES="$RES -S $d/res"
    # aapt v1 can't read aapt2-era res: <id name=x/>, format= on android: attrs, forward @id/ refs in layouts
    find $d/res -name '*.xml' -path '*/layout*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    find $d/res -name '*.xml' -path '*/values*' -exec sed -i -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  [ -n "$p" ] && EXTRA="$EXTRA:$p"
done
rm -rf $B/classes/META-INF
A=""; [ -d src/main/assets ] && A="-A src/main/assets"
aapt package -f -m --auto-add-overlay --extra-packages "${EXTRA#:}" -M src/main/AndroidManifest.xml $RES $A \
  -I $FW -J $B/generated-sources/aapt -F $B/resources.ap_
cat > $B/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
android_custom_package=$PKG
P
