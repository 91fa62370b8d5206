#!/bin/bash
# Compiles and links src/main/res and src/main/AndroidManifest.xml with Debian's aapt2, every resource
# id pinned (--stable-ids) to the value the first commit's R classes give it, and tells Robolectric
# where the linked apk is (com/android/tools/test_config.properties on the test class path).
set -e
base=$(cd "$(dirname "$0")/.." && pwd)
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
out=$base/target/resources
rm -rf "$out" && mkdir -p "$out/compiled" "$base/target/test-classes/com/android/tools"

# R.java fields -> "com.galvatix.pp:type/name = 0x7f......"
python3 - "$base/src/main/java" "$out/stable-ids.txt" <<'PY'
import os, re, sys
src, dest = sys.argv[1], sys.argv[2]
ids = {}
for r in ("com/galvatix/pp/R.java", "com/peldevia/editor/R.java", "com/Daldalor/R.java", "com/ixvalix/R.java"):
    kind = None
    for line in open(os.path.join(src, r), encoding="utf-8"):
        m = re.search(r"class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.search(r"static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);", line)
        if m and kind != "styleable":
            ids.setdefault("com.galvatix.pp:%s/%s" % (kind, m.group(1)), int(m.group(2), 0))
with open(dest, "w") as f:
    for name, value in sorted(ids.items()):
        f.write("%s = 0x%08x\n" % (name, value))
PY

if [ -d "$base/src/main/res" ] && [ -n "$(ls -A "$base/src/main/res")" ]; then
  aapt2 compile --dir "$base/src/main/res" -o "$out/compiled/res.zip"
fi
aapt2 link -o "$out/app.apk" -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" \
  --stable-ids "$out/stable-ids.txt" --auto-add-overlay $(ls "$out"/compiled/*.zip 2>/dev/null)

mkdir -p "$out/assets"
cat > "$base/target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/app.apk
android_merged_assets=$out/assets
android_custom_package=com.galvatix.pp
PROPS
