#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml: every resource defined under src/main/res is
pinned to its number in the committed com.garmevio.activity.R, so that aapt's table matches the
numbers compiled into the code. Run from the project's root after adding resources."""
import glob, os, re

RES = 'src/main/res'
numbers = {}
kind = None
for line in open('src/main/java/com/garmevio/activity/R.java', encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        kind = m.group(1)
    m = re.match(r'\s*public static final int (\w+)\s*=\s*(\d+);', line)
    if m:
        numbers[(kind, m.group(1))] = int(m.group(2))

found, ids = set(), set()
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'attr': 'attr',
              'string-array': 'array', 'integer-array': 'array', 'array': 'array', 'bool': 'bool',
              'integer': 'integer'}
for path in glob.glob(RES + '/*/*.xml'):
    folder = os.path.basename(os.path.dirname(path)).split('-')[0]
    text = open(path, encoding='utf-8').read()
    if folder == 'values':
        if path.endswith(('/public.xml', '/ids.xml')):
            continue
        for tag, name in re.findall(r'<([\w-]+)\s+name="([^"]+)"', text):
            if tag in VALUE_TAGS:
                found.add((VALUE_TAGS[tag], name))
            elif tag == 'item' and 'type="id"' in text:
                pass
    else:
        found.add((folder, os.path.basename(path).split('.')[0]))
    ids.update(re.findall(r'@\+id/(\w+)', text))
for path in glob.glob(RES + '/drawable*/*.png'):
    found.add(('drawable', os.path.basename(path).split('.')[0]))
for name in ids:
    found.add(('id', name))

pins = sorted((numbers[(k, n.replace('.', '_'))], k, n) for k, n in found if (k, n.replace('.', '_')) in numbers)
with open(RES + '/values/public.xml', 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for number, k, n in pins:
        out.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (k, n, number))
    out.write('</resources>\n')
with open(RES + '/values/ids.xml', 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for name in sorted(ids):
        out.write('    <item type="id" name="%s"/>\n' % name)
    out.write('</resources>\n')
missing = sorted('%s/%s' % (k, n) for k, n in found if (k, n.replace('.', '_')) not in numbers)
if missing:
    print('not in R (left unpinned):', ' '.join(missing))
