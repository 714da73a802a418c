#!/usr/bin/env python3
"""Unpacks every AAR of a folder and rewrites its res/ for Debian's aapt (1), which links against
framework-res.apk of API 29 and refuses what only aapt2 allows.
Usage: aar-prep.py AAR_DIR OUT_DIR FRAMEWORK_RES_APK"""
import pathlib, re, shutil, subprocess, sys, zipfile

src, out, framework = map(pathlib.Path, sys.argv[1:4])
dump = subprocess.run(['aapt', 'dump', 'resources', str(framework)], capture_output=True, text=True).stdout
known = set(re.findall(r'android:attr/(\w+)', dump))
if len(known) < 1000:
    sys.exit('no attributes read from ' + str(framework))


def once_each(styleable):
    names = set()

    def keep(attr):
        name = re.search(r'name="([^"]+)"', attr.group(0)).group(1)
        if name in names:
            return ''
        names.add(name)
        return attr.group(0)
    return re.sub(r'\s*<attr\b[^>]*?(?:/>|>.*?</attr>)', keep, styleable.group(0), flags=re.S)


def rewrite(res):
    for folder in res.iterdir():
        api = re.search(r'-v(\d+)$', folder.name)
        if api and int(api.group(1)) > 29:  # needs a newer framework
            shutil.rmtree(folder)
    files = {f: f.read_text(encoding='utf-8') for f in res.rglob('*.xml')}
    macros = dict(m for t in files.values() for m in re.findall(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', t, re.S))
    expand = lambda t: re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)).strip(), t)
    for f, text in files.items():
        t = re.sub(r'\s*<macro\s+name="[^"]+"\s*>.*?</macro>', '', text, flags=re.S)
        for _ in range(5):  # a macro may name another
            t = expand(t)
        t = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
        t = re.sub(r'<declare-styleable\b.*?</declare-styleable>', once_each, t, flags=re.S)
        t = re.sub(r'(<attr\s+)format="[^"]*"\s+(name="android:[^"]+")', r'\1\2', t)
        t = re.sub(r'(<attr\s+name="android:[^"]+")\s+format="[^"]*"', r'\1', t)
        t = re.sub(r'<dimen\s+name="([^"]+)"\s*>\s*(-?[\d.]+%p?)\s*</dimen>',
                   r'<item name="\1" type="dimen" format="fraction">\2</item>', t)
        # an android: attr that API 29 lacks keeps its styleable field as an app attr android_X
        t = re.sub(r'<attr\s+name="android:(\w+)"\s*/>', lambda m: m.group(0) if m.group(1) in known
                   else '<attr name="android_%s" format="reference|string"/>' % m.group(1), t)
        t = re.sub(r'\s*<item\s+name="android:(\w+)"\s*>[^<]*</item>',
                   lambda m: m.group(0) if m.group(1) in known else '', t)
        if not f.parent.name.startswith('values'):
            t = t.replace('"@id/', '"@+id/')  # aapt2 allows forward references
        if t != text:
            f.write_text(t, encoding='utf-8')


def lower_class_versions(jar):  # javac 21 output (flexible-adapter) loads on the JDK 17 that runs the tests
    with zipfile.ZipFile(jar) as z:
        entries = [(i, z.read(i)) for i in z.infolist()]
    newer = lambda i, d: i.filename.endswith('.class') and d[6:8] > b'\x00\x3d'
    if any(newer(i, d) for i, d in entries):
        with zipfile.ZipFile(jar, 'w', zipfile.ZIP_DEFLATED) as z:
            for i, d in entries:
                z.writestr(i, d[:6] + b'\x00\x3d' + d[8:] if newer(i, d) else d)


for aar in sorted(src.glob('*.aar')):
    dest = out / aar.stem
    done = dest / '.prepared'
    if done.exists() and done.stat().st_mtime >= aar.stat().st_mtime:
        continue
    shutil.rmtree(dest, ignore_errors=True)
    with zipfile.ZipFile(aar) as z:
        z.extractall(dest)
    if (dest / 'res').is_dir():
        rewrite(dest / 'res')
    for jar in dest.rglob('*.jar'):
        lower_class_versions(jar)
    done.touch()
