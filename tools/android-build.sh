#!/usr/bin/env bash
# Build step run by Maven at generate-sources (see pom.xml): puts the classes of every AAR on the
# class path (target/classes), makes R for the app and for each library package with Debian's aapt,
# compiles R, and tells Robolectric where the manifest and the resource table are.
#   bash tools/android-build.sh            the build step
#   bash tools/android-build.sh check-res  only runs aapt over the resources and prints its errors
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/aar-x $T/aar-res

# 1. Unpack each AAR once; its classes.jar and libs/*.jar go into target/classes.
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  [ -f "$dir/.done" ] && continue
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    rm -rf "$T/aar-res/$name"; cp -r "$dir/res" "$T/aar-res/$name"
  fi
  touch "$dir/.done"
done

# 2. aapt v1 rejects a few constructs of these libraries' resources: rewrite them in the copies.
python3 - "$T/aar-res" <<'PY'
import os, re, sys
for root, _, files in os.walk(sys.argv[1]):
    for f in files:
        if not f.endswith('.xml'):
            continue
        p = os.path.join(root, f)
        s = t = open(p, encoding='utf-8').read()
        if '/values' in root:
            t = re.sub(r'<id name=', '<item type="id" name=', t)
            t = re.sub(r'<attr ([^>]*)>', lambda m: '<attr %s>' % re.sub(r'\s*format="[^"]*"', '', m.group(1))
                       if 'name="android:' in m.group(1) else m.group(0), t)
            def dedup(m):
                seen = set()
                def one(a):
                    n = re.search(r'name="([^"]+)"', a.group(0)).group(1)
                    if n in seen:
                        return ''
                    seen.add(n)
                    return a.group(0)
                return re.sub(r'<attr [^>]*/>', one, m.group(0))
            t = re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', dedup, t, flags=re.S)
        if '/layout' in root:
            t = t.replace('"@id/', '"@+id/')
        if t != s:
            open(p, 'w', encoding='utf-8').write(t)
PY

resdirs=(-S src/main/res)
packages=()
for d in $T/aar-res/*/; do
  name=$(basename "$d")
  resdirs+=(-S "$d")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$T/aar-x/$name/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")

aapt_run() { # $1: gen dir, $2: output apk
  aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    "${resdirs[@]}" --custom-package cz.misarel.radiacz --extra-packages "$extra" \
    -I $FRAMEWORK -J "$1" -F "$2"
}

if [ "${1:-}" = check-res ]; then
  rm -rf /tmp/aapt-check; mkdir -p /tmp/aapt-check
  aapt_run /tmp/aapt-check /tmp/aapt-check/res.ap_ && echo "res ok"
  exit 0
fi

# 3. R and the resource table, made again only when the app's resources or manifest changed.
if [ ! -f $T/resources.ap_ ] || [ -n "$(find src/main/res src/main/AndroidManifest.xml -newer $T/resources.ap_ 2>/dev/null | head -1)" ]; then
  rm -rf $T/r-gen; mkdir -p $T/r-gen
  aapt_run $T/r-gen $T/resources.ap_
  find $T/r-gen -name '*.java' > $T/r-gen/files.txt
  javac -J-Xmx3g -nowarn -d $T/classes @$T/r-gen/files.txt
fi

# 4. Robolectric reads this from the class path.
mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=cz.misarel.radiacz
PROPS
