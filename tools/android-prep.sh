#!/usr/bin/env bash
# Android resource step of the Maven build (no Gradle, no Android SDK). exec-maven-plugin runs it in
# generate-sources, after maven-dependency-plugin copied the AARs to target/android/aar (+ aar-test).
#  1. jetifies AARs that still use the old support library (android.support.*)
#  2. unpacks every AAR; its classes.jar and libs/*.jar go to target/classes (test AARs: target/test-classes)
#  3. patches aapt2-only syntax in library res so Debian's aapt (v1, Android 10) accepts it
#  4. copies the app's res/ (data-binding layouts stripped, res/navigation -> res/xml)
#  5. aapt package: R.java for the app's packages, a resource APK with assets/ for Robolectric;
#     per-library R.java from each AAR's R.txt
#  6. writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail
cd "$(dirname "$0")/.."
APP_PKG=com.cydelio.drivinglicencedltsmartqueueguide          # package of src/main/AndroidManifest.xml
OWN_EXTRA_PKGS=com.cydelio.music_player # more R packages from the same res/ (colon separated)
MIN_SDK=21 TARGET_SDK=29                                    # used when the manifest has no <uses-sdk>
FW=/usr/share/android-framework-res/framework-res.apk
T=target/android GEN=target/generated-sources/r
command -v aapt >/dev/null && [ -f $FW ] || { echo "android-prep: apt-get install -y aapt android-framework-res" >&2; exit 1; }
rm -rf $T/x $T/jet $T/res $GEN
mkdir -p $T/x $T/jet $GEN target/classes target/test-classes/com/android/tools

# 1. jetifier (com.android.tools.build.jetifier:jetifier-processor, class path from tools/jetifier/pom.xml)
JET=()
for aar in $T/aar/*.aar; do   # androidx itself keeps android.support.v4.media.* classes: skip androidx/material
  case ${aar##*/} in androidx.*|com.google.android.material.*) continue;; esac
  unzip -p "$aar" classes.jar > $T/jet/c.jar && unzip -p $T/jet/c.jar | grep -ac 'android/support/' >/dev/null && JET+=("$aar" "$T/jet/${aar##*/}")
done
if [ ${#JET[@]} -gt 0 ]; then
  [ -s $T/jetifier.cp ] || mvn -q -B -f tools/jetifier/pom.xml dependency:build-classpath -Dmdep.outputFile="$PWD/$T/jetifier.cp"
  java -cp "$(cat $T/jetifier.cp)" tools/jetifier/Jetify.java "${JET[@]}"
  for ((i = 0; i < ${#JET[@]}; i += 2)); do cp "${JET[i+1]}" "${JET[i]}"; done
fi

# 2. unpack
RES=() LIB_R=()
for aar in $T/aar/*.aar; do
  d=$T/x/$(basename "$aar" .aar); unzip -q -o "$aar" -d "$d"
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES+=(-S "$d/res")
  [ -s "$d/R.txt" ] && LIB_R+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)=$d/R.txt")
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d target/classes; done
done
for aar in $T/aar-test/*.aar; do   # test-only AARs (androidx.test:monitor, ...): classes only
  [ -f "$aar" ] && [ ! -f "$T/aar/${aar##*/}" ] || continue
  unzip -p "$aar" classes.jar > $T/x/t.jar && unzip -q -o $T/x/t.jar -d target/test-classes
done

# 3. aapt2-only syntax in library res:
#    <id name=".."/> -> <item type="id" name=".."/>;  format= on an android: attr inside declare-styleable
#    ("Attribute android:alpha has already been defined");  forward references "@id/x" -> "@+id/x"
find $T/x -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="android:([^"]*)"#<attr name="android:\1"#g' \
  -e 's#<attr name="android:([^"]*)" format="[^"]*"#<attr name="android:\1"#g'
find $T/x -regextype egrep -regex '.*/res/(layout|menu|navigation|xml)[^/]*/[^/]*\.xml' -print0 \
  | xargs -0 -r sed -i -E 's#"@id/#"@+id/#g'

# 4. app res and manifest
java tools/AppRes.java res src/main/res $T/res $T/navigation-names.txt
if grep -q '<uses-sdk' src/main/AndroidManifest.xml; then cp src/main/AndroidManifest.xml $T/AndroidManifest.xml
else sed -E "0,/<manifest[^>]*>/s##&<uses-sdk android:minSdkVersion=\"$MIN_SDK\" android:targetSdkVersion=\"$TARGET_SDK\"/>#" \
  src/main/AndroidManifest.xml > $T/AndroidManifest.xml; fi

# 5. link: app res first (it wins), then the libraries
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M $T/AndroidManifest.xml -I $FW -S $T/res "${RES[@]}" "${ASSETS[@]}" \
  --extra-packages "$OWN_EXTRA_PKGS" -J $GEN --output-text-symbols $T -F $T/resources.ap_
java tools/AppRes.java r $T/R.txt $GEN "${LIB_R[@]}"
OWN_R=(); for p in $APP_PKG ${OWN_EXTRA_PKGS//:/ }; do OWN_R+=("$GEN/${p//.//}/R.java"); done
NAV=$(cat $T/navigation-names.txt) perl -0pi -e '   # R.navigation.X = R.xml.X for graphs moved to res/xml
  my $x = ""; my ($b) = /public static final class xml \{(.*?)\n    \}/s;
  for my $n (split /,/, $ENV{NAV}) { $x .= "        public static final int $n=$1;\n" if $b =~ /int \Q$n\E=(0x[0-9a-fA-F]+);/ }
  s/\n\}\s*$/\n    public static final class navigation {\n$x    }\n}\n/s if $x;' "${OWN_R[@]}"

# 6. Robolectric reads /com/android/tools/test_config.properties from the test class path
cat > target/test-classes/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$PWD/$T/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP_PKG
EOP
echo "android-prep: $(find $GEN -name R.java | wc -l) R.java, $(( ${#JET[@]} / 2 )) AARs jetified, $(( ${#RES[@]} / 2 )) library res dirs"
