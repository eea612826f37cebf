#!/usr/bin/env bash
# Compiles app + AAR resources with aapt v1 into target/resources.ap_, generates the
# library R classes, checks the committed app R.java against aapt's ids and writes
# Robolectric's test_config.properties.  Run by exec-maven-plugin in generate-sources.
set -euo pipefail
base=${1:?basedir}; out=${2:?build dir}; app_pkg=${3:?app package}
fw=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null && [ -f "$fw" ] || {
  echo "aapt.sh: needs Debian packages aapt and android-framework-res (apt-get install aapt android-framework-res)" >&2; exit 1; }
gen=$out/generated-sources/aapt
rm -rf "$gen"; mkdir -p "$gen" "$out/classes" "$out/test-classes/com/android/tools"
# Unzip every AAR that Maven resolved (target/aars.txt, from dependency:build-classpath) into
# target/aar/<name>/, and its classes.jar (+ libs/*.jar) into target/classes, which is on the
# Kotlin, javac and Surefire class paths. Skipped when the AAR list has not changed.
unz() { if command -v unzip >/dev/null; then unzip -qqo "$1" -d "$3"
        else (mkdir -p "$3" && cd "$3" && jar xf "$1"); fi; }
if ! cmp -s "$out/aars.txt" "$out/aar/.list" 2>/dev/null; then
  rm -rf "$out/aar"; mkdir -p "$out/aar"
  tr ':' '\n' < "$out/aars.txt" | while read -r f; do
    [ -n "$f" ] || continue
    d=$out/aar/$(basename "$f" .aar)
    unz "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unz "$j" -d "$out/classes"; fi
    done
  done
  # aapt v1 does not know aapt2's <id name="x"/> shorthand, nor android:attr/lStar (API 31,
  # used by core >= 1.7.0): that one becomes a local attr named android_lStar, so the
  # generated androidx.core.R.styleable still has ColorStateListItem_android_lStar.
  find "$out/aar" -path '*/res/values*' -name '*.xml' -exec \
    sed -i -E -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' -e 's#<attr name="android:lStar" */>#<attr name="android_lStar" format="float"/>#' {} +
  cp "$out/aars.txt" "$out/aar/.list"
fi
res_args=(-S "$base/src/main/res"); pkgs=()
for d in "$out"/aar/*/; do                     # one folder per AAR
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then                  # only libraries that have resources need an R class
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  -I "$fw" --extra-packages "$extra" -J "$gen" -F "$out/resources.ap_" > "$out/aapt.log" 2>&1 \
  || { cat "$out/aapt.log" >&2; exit 1; }
# Keep the hand-committed app R.java: every id in it must equal aapt's (ids come from
# res/values/public.xml), then drop aapt's copy so only the library R classes get compiled.
ids() { python3 - "$1" <<'PY'
import re, sys
t = None
for line in open(sys.argv[1]):
    m = re.search(r'static final class (\w+)', line)
    if m: t = m.group(1)
    for name, value in re.findall(r'int (\w+) *= *(0x[0-9a-fA-F]+|\d+);', line):
        print("%s.%s=0x%08x" % (t, name, int(value, 0)))
PY
}
app_r=$gen/${app_pkg//.//}/R.java
wrong=$(comm -23 <(ids "$base/src/main/java/${app_pkg//.//}/R.java" | sort) <(ids "$app_r" | sort))
if [ -n "$wrong" ]; then
  echo "aapt.sh: ids in the committed R.java that aapt did not assign (fix res/values/public.xml):" >&2
  for w in $wrong; do echo "  R.$w (aapt: $(ids "$app_r" | grep "^${w%%=*}=" || echo none))" >&2; done
  exit 1
fi
rm -f "$app_r"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=$app_pkg
PROPS
