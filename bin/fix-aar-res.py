"""Rewrites an unpacked AAR's res/ folder into the form Debian's aapt (aapt1) reads."""
import os
import re
import shutil
import sys

res = sys.argv[1]

# Folders for API levels above the framework-res here (29) are dropped.
for d in os.listdir(res):
    m = re.search(r'-v(\d+)$', d)
    if m and int(m.group(1)) > 29:
        shutil.rmtree(os.path.join(res, d))

def dedupe_attrs(m):
    """aapt1 rejects an attribute listed twice in one styleable."""
    seen = set()

    def keep(a):
        name = a.group(1)
        if name in seen:
            return ''
        seen.add(name)
        return a.group(0)
    return re.sub(r'<attr name="([^"]+)"[^>]*/>', keep, m.group(0))


macros = {}
for root, _, files in os.walk(res):
    for f in files:
        if f.endswith('.xml'):
            text = open(os.path.join(root, f), encoding='utf-8').read()
            for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text):
                macros[name] = value.strip()

for root, _, files in os.walk(res):
    in_values = os.path.basename(root).startswith('values')
    for f in files:
        if not f.endswith('.xml'):
            continue
        path = os.path.join(root, f)
        text = open(path, encoding='utf-8').read()
        new = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
        if in_values:
            new = re.sub(r'<macro name="[^"]+">[^<]*</macro>', '', new)
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
            new = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', new)
            new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', new)
            new = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', new)
            new = re.sub(r'<dimen name="([^"]+)">(-?[0-9.]+%)</dimen>',
                         r'<item name="\1" type="dimen" format="fraction">\2</item>', new)
            new = re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', dedupe_attrs, new, flags=re.S)
        else:
            new = re.sub(r'"@id/', '"@+id/', new)
        if new != text:
            open(path, 'w', encoding='utf-8').write(new)
