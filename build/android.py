#!/usr/bin/env python3
"""The Android part of the Maven build (phase generate-sources), where Gradle and the Android SDK are not to be had.

Unpacks the AARs that Maven copied to target/aars (their classes into target/classes), rewrites a copy of every res
folder into what Debian's aapt v1 reads, runs aapt (R of the app and target/resources.ap_), writes each library's R
from its R.txt with the app's ids, and the config that tells Robolectric where the manifest and resources are."""
import glob, os, re, shutil, subprocess, zipfile

T = 'target'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'  # Debian's android-framework-res
SKIP = re.compile(r'META-INF/(MANIFEST\.MF|[^/]+\.(SF|RSA|DSA))$')


def unpack(aar):
    d = f'{T}/aar/{os.path.basename(aar)[:-4]}'
    if not os.path.exists(f'{d}/.done'):
        with zipfile.ZipFile(aar) as z:
            z.extractall(d)
        for jar in [f'{d}/classes.jar'] + glob.glob(f'{d}/libs/*.jar'):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(f'{T}/classes', [m for m in z.namelist() if not SKIP.match(m)])
        open(f'{d}/.done', 'w').close()
    return d


def rewrite(src, dst):
    """Copies a res folder into the form aapt v1 reads (see BUILD-NOTES.md)."""
    shutil.rmtree(dst, ignore_errors=True)
    macros, fractions = {}, set()
    for p in glob.glob(f'{src}/values*/*.xml'):
        s = open(p, encoding='utf-8').read()
        macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', s))
        fractions.update(re.findall(r'<dimen name="([^"]+)">[-\d.]+%p?</dimen>', s))
    for folder in os.listdir(src):
        version = re.search(r'-v(\d+)', folder)
        if version and int(version.group(1)) > 29:
            continue
        out = f'{dst}/{"xml" if folder == "navigation" else folder}'
        os.makedirs(out, exist_ok=True)
        for f in os.listdir(f'{src}/{folder}'):
            if not f.endswith('.xml'):
                shutil.copy(f'{src}/{folder}/{f}', out)
                continue
            s = open(f'{src}/{folder}/{f}', encoding='utf-8').read().replace('@navigation/', '@xml/')
            while '@macro/' in s:
                s = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], s)
            s = re.sub(r'\s+android:lStar="[^"]*"', '', s)
            s = re.sub(r'@dimen/([\w.]+)', lambda m: ('@fraction/' if m.group(1) in fractions else '@dimen/') + m.group(1), s)
            if folder.startswith('values'):
                s = re.sub(r'<macro name=[^>]*>[^<]*</macro>', '', s)
                s = re.sub(r'<attr name="android:lStar"\s*/>', '', s)
                s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
                s = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', s)
                s = re.sub(r'<attr( format="[^"]*")? name="(android:[^"]+)"( format="[^"]*")?', r'<attr name="\2"', s)
                s = re.sub(r'<dimen name="([^"]+)">([-\d.]+%p?)</dimen>', r'<item name="\1" type="fraction">\2</item>', s)
            else:
                s = s.replace('"@id/', '"@+id/')
            open(f'{out}/{f}', 'w', encoding='utf-8').write(s)
    return dst


def symbols(path):
    """R.txt lines: 'int attr name 0x7f..' and 'int[] styleable Name { .. }'."""
    rows = {}
    for line in open(path, encoding='utf-8'):
        parts = line.split(None, 3)
        if len(parts) == 4:
            rows[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return rows


def main():
    aars = [unpack(a) for a in sorted(glob.glob(f'{T}/aars/*.aar'))]
    res = [rewrite('src/main/res', f'{T}/res/app')]
    libs = {}
    for d in aars:
        package = re.search(r'package="([^"]+)"', open(f'{d}/AndroidManifest.xml', encoding='utf-8').read()).group(1)
        if os.path.isdir(f'{d}/res') and os.listdir(f'{d}/res'):
            res.append(rewrite(f'{d}/res', f'{T}/res/{os.path.basename(d)}'))
        if os.path.exists(f'{d}/R.txt') and package != 'com.jaltevex':
            libs.setdefault(package, {}).update(symbols(f'{d}/R.txt'))
    gen = f'{T}/generated-sources/r'
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', 'src/main/AndroidManifest.xml',
               '-I', FRAMEWORK, '-A', 'src/main/assets', '-J', gen, '-F', f'{T}/resources.ap_', '--output-text-symbols', T]
    for r in res:
        command += ['-S', r]
    subprocess.run(command, check=True)

    # aapt v1 knows no navigation type: the graphs went to xml/, and R.navigation names them again.
    r_java = f'{gen}/com/jaltevex/R.java'
    graphs = ''.join(f'        public static final int {os.path.splitext(f)[0]}=xml.{os.path.splitext(f)[0]};\n'
                     for f in sorted(os.listdir('src/main/res/navigation')))
    source = open(r_java, encoding='utf-8').read().rstrip()
    open(r_java, 'w', encoding='utf-8').write(source[:-1] + '    public static final class navigation {\n' + graphs + '    }\n}\n')

    # Each library's R holds the fields its R.txt names, with the values the app's R gave them.
    app = symbols(f'{T}/R.txt')
    for package, rows in libs.items():
        classes = {}
        for (kind, name), (java_type, _) in rows.items():
            found = app.get((kind, name)) or app.get((kind, name.replace('_android_', '_')))  # android:lStar went
            value = found[1] if found else '0' if java_type == 'int' else '{ }'  # kept only in dropped -v30+ folders
            classes.setdefault(kind, []).append(f'        public static final {java_type} {name} = {value};\n')
        folder = f'{gen}/{package.replace(".", "/")}'
        os.makedirs(folder, exist_ok=True)
        body = ''.join(f'    public static final class {kind} {{\n{"".join(fields)}    }}\n' for kind, fields in classes.items())
        open(f'{folder}/R.java', 'w', encoding='utf-8').write(f'package {package};\n\npublic final class R {{\n{body}}}\n')

    os.makedirs(f'{T}/test-classes/com/android/tools', exist_ok=True)
    here = os.path.abspath('.')
    open(f'{T}/test-classes/com/android/tools/test_config.properties', 'w').write(
        f'android_merged_manifest={here}/src/main/AndroidManifest.xml\n'
        f'android_resource_apk={here}/{T}/resources.ap_\n'
        f'android_merged_assets={here}/src/main/assets\n'
        'android_custom_package=com.jaltevex\n')


main()
