#!/bin/sh
# Maven runs this in generate-sources (exec-maven-plugin), after maven-dependency-plugin has listed
# the resolved AAR files in target/aar-main.txt (compile+runtime scope) and target/aar-test.txt (test).
#  1. unpacks each AAR under target/aar/; its classes.jar (and libs/*.jar) go to target/classes or
#     target/test-classes, where kotlinc, javac and surefire find them with no class-path trick;
#  2. aapt1 links src/main/res and every AAR's res/ against Debian's framework-res.apk (API 29) into
#     target/resources.ap_ and writes R.java (constant ids) to target/generated-sources/r for the
#     manifest package, for the packages given as arguments and for each library R class that
#     library code uses; the R classes are compiled into target/classes;
#  3. writes com/android/tools/test_config.properties, which tells Robolectric where all that is.
set -eu
cd "$(dirname "$0")"
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -n1)
res="" i=0
rm -rf "$T/aar" "$T/generated-sources/r" "$T/assets"
mkdir -p "$T/aar/main" "$T/aar/test" "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/assets"
for scope in main test; do
  out=$T/classes; [ "$scope" = test ] && out=$T/test-classes
  for aar in $(tr ':' ' ' < "$T/aar-$scope.txt"); do
    i=$((i + 1)); d=$T/aar/$scope/$i-$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -qo "$jar" -d "$out" || [ $? = 1 ]   # 1: only a warning, e.g. an empty jar
      # the R classes this library uses (class names are plain text in class files)
      unzip -p "$jar" '*.class' 2>/dev/null | grep -ao '[A-Za-z0-9_/]*/R\$' >> "$T/aar/r-refs.txt" || true
    done
    [ "$scope" = main ] || continue
    # library assets (e.g. the device-name database) join the app's, as the Android build merges them
    [ -d "$d/assets" ] && cp -R "$d/assets/." "$T/assets/"
    # the old support library's resources clash with androidx.core's: keep only its classes
    case $aar in */com/android/support/support-compat/*) rm -rf "$d/res" ;; esac
    [ -d "$d/res" ] || continue
    # aapt2-only syntax that aapt1 rejects: <id name=".."/>, and a format on an android: attr
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's/<id name="\([^"]*\)" *\/>/<item type="id" name="\1"\/>/g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
      -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' {} +
    res="$res -S $d/res"
  done
done
# R packages: the arguments and those the libraries use, less android.R and the app's own
extra=$( { echo "$*" | tr ' ' '\n'; sed 's|/R\$$||; s|/|.|g' "$T/aar/r-refs.txt"; } \
  | grep -v -x -e '' -e android -e "$APP_PKG" | sort -u | paste -sd: -)
[ -d src/main/assets ] && cp -R src/main/assets/. "$T/assets/"
# the app's res/ comes first: it wins over the libraries' (first -S wins)
# shellcheck disable=SC2086  # $res holds several options
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res $res -A "$T/assets" --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
# drop aapt's javadoc (85% of R.java), then compile the R classes
find "$T/generated-sources/r" -name R.java -exec sed -i '/^ *\/\*/,/\*\//d' {} +
find "$T/generated-sources/r" -name R.java -exec javac --release 8 -d "$T/classes" {} +
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
