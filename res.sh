# Run by Maven (generate-sources): unzips the AARs that Maven copied to target/aar-files, puts
# their classes into target/classes, builds the raw SQLite databases from src/main/sql with
# sqlite3, and has Debian's aapt build R (app + libraries) and the resource apk that Robolectric
# reads (through test_config.properties on the test class path).
set -e
T=target
mkdir -p $T/generated-sources/r $T/test-config/com/android/tools $T/classes $T/generated-res/raw
for f in src/main/sql/*.sql; do
  db=$T/generated-res/raw/$(basename $f .sql)
  rm -f $db; sqlite3 $db < $f
done
res=""; pk=""
for f in $T/aar-files/*.aar; do
  d=$T/aar/$(basename $f .aar)
  rm -rf $d; mkdir -p $d; (cd $d && jar xf ../../../$f)
  [ -f $d/classes.jar ] && (cd $T/classes && jar xf ../../$d/classes.jar)
  [ -d "$d/res" ] && find $d/res -name "*.xml" -exec sed -i "s/<id name=/<item type=\"id\" name=/g" {} +
  if [ -d "$d/res" ]; then
    res="$res -S $d/res"
    pk="$pk:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res -S $T/generated-res $res \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r --extra-packages "${pk#:}" -F $T/resources.ap_
cat > $T/test-config/com/android/tools/test_config.properties <<P
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_merged_assets=$(pwd)/src/main/assets
android_custom_package=com.welnonex.gardenatefree
P
