#!/usr/bin/env python3
# Rewrites src/main/res/values/public.xml and ids.xml so that every resource the apk defines keeps its id in
# the committed R.java. Run after adding or renaming a resource, once `mvn compile` has unpacked target/aar.
import re, subprocess, os, sys, tempfile
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
rjava = open(root + '/src/main/java/com/peltevia/xproject/R.java', encoding='utf-8').read()
rids = {}
cur = None
for line in rjava.splitlines():
    m = re.match(r'\s*public static final class (\w+)', line)
    if m: cur = m.group(1); continue
    m = re.match(r'\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+)', line)
    if m and cur != 'styleable': rids[(cur, m.group(1))] = m.group(2)
vals = root + '/src/main/res/values'
for f in ('public.xml', 'ids.xml'):
    if os.path.exists(vals + '/' + f): os.remove(vals + '/' + f)
aar = root + '/target/aar'
tmp = tempfile.mkdtemp()
cmd = ['aapt', 'package', '-f', '-M', root + '/src/main/AndroidManifest.xml', '-S', root + '/src/main/res',
       '-S', aar + '/ultra-ptr/res', '-S', aar + '/pulltorefresh/res', '--auto-add-overlay',
       '-I', '/usr/share/android-framework-res/framework-res.apk', '-F', tmp + '/r.ap_']
subprocess.run(cmd, check=True)
dump = subprocess.run(['aapt', 'dump', 'resources', tmp + '/r.ap_'], capture_output=True, text=True, check=True).stdout
defined = set(re.findall(r'spec resource 0x[0-9a-f]+ [\w.]+:(\w+)/(\w+):', dump))
pins = sorted((t, n) for (t, n) in defined if (t, n) in rids)
ids = [n for (t, n) in pins if t == 'id']
with open(vals + '/ids.xml', 'w') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for n in ids: f.write('    <item type="id" name="%s"/>\n' % n)
    f.write('</resources>\n')
with open(vals + '/public.xml', 'w') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Every resource defined here keeps its id in the committed R.java. -->\n<resources>\n')
    for (t, n) in pins: f.write('    <public type="%s" name="%s" id="%s"/>\n' % (t, n, rids[(t, n)]))
    f.write('</resources>\n')
missing = sorted((t, n) for (t, n) in defined if (t, n) not in rids)
print('pinned %d, not in R.java: %d %s' % (len(pins), len(missing), missing[:40]))
