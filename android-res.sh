#!/usr/bin/env bash
# Run by Maven (exec, generate-sources) after dependency:copy-dependencies put the AARs in target/aars(-test):
# unpacks them, their classes.jar+libs/*.jar into target/(test-)classes; aapt v1 -> R.java + resources.ap_
set -euo pipefail
BASE=${1:?basedir}; OUT=${2:?build directory}; GEN=$OUT/generated-sources/r
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

extract() { # zip file, destination (unzip: ~2 s in all; a JVM per `jar xf`: ~9 s)
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}
unpack_aars() { # folder of *.aar, class output folder
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    if [ ! -f "$aar" ]; then continue; fi
    rm -rf "${aar%.aar}" && mkdir -p "${aar%.aar}" && extract "$aar" "${aar%.aar}"
    for jar in "${aar%.aar}"/classes.jar "${aar%.aar}"/libs/*.jar; do
      if [ -f "$jar" ]; then extract "$jar" "$2"; fi
    done
  done
}
unpack_aars "$OUT/aars" "$OUT/classes"
unpack_aars "$OUT/aars-test" "$OUT/test-classes"

res=(-S "$BASE/src/main/res")   # first -S wins: the app's resources override the libraries'
pkgs=()
for aar in "$OUT"/aars/*.aar; do
  dir=${aar%.aar}
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  pkg=$(sed -n '/package="/{s/.*package="\([^"]*\)".*/\1/p;q;}' "$dir/AndroidManifest.xml")
  if [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
done
if [ -d "$BASE/src/main/assets" ]; then res+=(-A "$BASE/src/main/assets"); fi
rm -rf "$GEN" && mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK" "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$GEN" -F "$OUT/resources.ap_"
