#!/bin/sh
# Run by the build (pom.xml, generate-sources) after the AARs are copied into target/aar.
# Unpacks each AAR's classes.jar onto the class path (test-only AARs onto the test class path) and
# hands the app's and every AAR's res/ to aapt, which writes R and the resource apk that Robolectric
# reads (src/test/resources/com/android/tools/test_config.properties).
set -e
cd target
rm -rf aar-unpacked generated-sources/r
mkdir -p aar-unpacked generated-sources/r classes test-classes
res=""
for aar in aar/*.aar; do
  name=$(basename "$aar" .aar)
  mkdir "aar-unpacked/$name"
  (cd "aar-unpacked/$name" && jar xf "../../$aar")
  case "$name" in
    androidx.test.*) dest=test-classes ;;
    *) dest=classes ;;
  esac
  if [ -f "aar-unpacked/$name/classes.jar" ]; then
    (cd "$dest" && jar xf "../aar-unpacked/$name/classes.jar")
  fi
  if [ -d "aar-unpacked/$name/res" ]; then
    res="$res -S aar-unpacked/$name/res"
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout:android.support.coreui:android.support.fragment \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F bayanat_pushto.ap_
