#!/usr/bin/env bash
# Builds target/resources.ap_ from src/main/res with aapt, giving every resource
# the id that src/main/java/cn/bradalio/ppjy/R.java (the compiled R class) holds for it.
set -euo pipefail
fw=${1:-/usr/share/android-framework-res/framework-res.apk}
manifest=src/main/AndroidManifest.xml
rm -rf target/r-defined target/res-ids
mkdir -p target/r-defined target/res-ids/values
# 1. what res/ defines
aapt package -f -M "$manifest" -S src/main/res -I "$fw" -J target/r-defined
# 2. pin each defined name that R.java names to R.java's value
python3 - target/r-defined/R.java src/main/java/cn/bradalio/ppjy/R.java target/res-ids/values/public.xml <<'PY'
import re, sys
def entries(path):
    out, cur = {}, None
    for line in open(path, encoding='utf-8'):
        m = re.match(r'\s*public static final class (\w+)', line)
        if m:
            cur = m.group(1)
            continue
        m = re.match(r'\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);', line)
        if m and cur != 'styleable':
            out[(cur, m.group(1))] = int(m.group(2), 0)
    return out
defined, pinned = entries(sys.argv[1]), entries(sys.argv[2])
with open(sys.argv[3], 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (typ, name), value in sorted(pinned.items()):
        if (typ, name) not in defined:
            continue
        if typ == 'id':
            f.write('    <item type="id" name="%s"/>\n' % name)
        f.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (typ, name, value))
    f.write('</resources>\n')
PY
# 3. the resource package Robolectric reads
aapt package -f -M "$manifest" -S target/res-ids -S src/main/res --auto-add-overlay -I "$fw" -F target/resources.ap_ -A src/main/assets
