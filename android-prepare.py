#!/usr/bin/env python3
"""Build step (pom.xml, generate-sources): what the Android Gradle plugin would do, with Maven and Debian's aapt.

Unpacks the AARs that maven-dependency-plugin copied into target/aar-files (main: runtime ones, test: all),
puts their classes.jar and libs/*.jar into target/classes (test-only AARs into target/test-classes), merges
their <activity> elements into a copy of src/main/AndroidManifest.xml (target/AndroidManifest.xml, for aapt
and Robolectric), and runs aapt: R.java for the app and every library package into
target/generated-sources/r, and the resource APK target/resources.ap_.
usage: android-prepare.py FRAMEWORK_RES_APK"""
import glob, os, re, shutil, subprocess, sys, zipfile

framework = sys.argv[1]
os.chdir(os.path.dirname(os.path.abspath(__file__)))
T = 'target'
for d in (T + '/aar', T + '/generated-sources/r'):
    shutil.rmtree(d, ignore_errors=True)
    os.makedirs(d)

main_aars = {os.path.basename(p) for p in glob.glob(T + '/aar-files/main/*.aar')}
res_dirs, packages, activities = [], [], []
for aar in sorted(glob.glob(T + '/aar-files/test/*.aar')):
    name = os.path.basename(aar)
    d = os.path.join(T, 'aar', name[:-4])
    zipfile.ZipFile(aar).extractall(d)
    out = T + '/classes' if name in main_aars else T + '/test-classes'
    for jar in [os.path.join(d, 'classes.jar')] + glob.glob(d + '/libs/*.jar'):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(out, [n for n in z.namelist() if n != 'META-INF/MANIFEST.MF'])
    manifest = open(os.path.join(d, 'AndroidManifest.xml'), encoding='utf-8').read()
    activities += re.findall(r'<activity\b[^>]*/>|<activity\b.*?</activity>', manifest, re.S)
    res = os.path.join(d, 'res')
    if os.path.isdir(res) and os.listdir(res):
        # aapt v1 reads neither aapt2's <id name=".."/> nor attributes newer than its framework (lStar)
        for xml in glob.glob(res + '/**/*.xml', recursive=True):
            text = open(xml, encoding='utf-8').read()
            fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            fixed = re.sub(r'<attr name="android:lStar"[^>]*/>|<item name="android:lStar">[^<]*</item>', '', fixed)
            if fixed != text:
                open(xml, 'w', encoding='utf-8').write(fixed)
        res_dirs += ['-S', res]
    r_txt = os.path.join(d, 'R.txt')
    if os.path.exists(r_txt) and os.path.getsize(r_txt) > 0:
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))

app_manifest = open('src/main/AndroidManifest.xml', encoding='utf-8').read()
merged = [re.sub(r'\s+tools:\w+="[^"]*"', '', a) for a in activities]
app_manifest = app_manifest.replace('</application>', '\n'.join(merged) + '\n    </application>')
open(T + '/AndroidManifest.xml', 'w', encoding='utf-8').write(app_manifest)

subprocess.run(['aapt', 'package', '-f', '--auto-add-overlay', '--no-version-vectors',
                '-M', T + '/AndroidManifest.xml', '-I', framework, '-S', 'src/main/res'] + res_dirs +
               ['-m', '-J', T + '/generated-sources/r', '--extra-packages', ':'.join(sorted(set(packages))),
                '-F', T + '/resources.ap_'], check=True)
