#!/usr/bin/env python3
"""Android steps that Maven has no plugin for, run in generate-sources.

- Unpacks each AAR that Maven resolved: its classes.jar and libs/*.jar into target/classes (or
  target/test-classes for test-only AARs), its res/ into a copy that Debian's aapt accepts.
- Runs aapt over the app's res and the AARs' res: R for the app and for each library that reads its
  own R, and target/resources.apk for Robolectric.
- Compiles the stand-in of the native library 'analitics' (stubs/analitics) into target/native.
"""
import os, re, shutil, subprocess, sys, zipfile
from xml.dom import minidom

target = os.path.abspath(sys.argv[1])
base = os.path.dirname(target)
java_home = sys.argv[2] if len(sys.argv) > 2 else os.path.dirname(os.path.dirname(os.path.realpath(shutil.which("javac"))))
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
ANDROID_NS = "http://schemas.android.com/apk/res/android"


def aar_list(name):
    path = os.path.join(target, name)
    text = open(path).read().strip() if os.path.exists(path) else ""
    return [p for p in text.split(os.pathsep) if p]


inputs = [os.path.join(base, "src/main/AndroidManifest.xml"), os.path.abspath(__file__),
          os.path.join(base, "stubs/analitics/analitics.c"), os.path.join(target, "aar-test.txt")]
inputs += [os.path.join(d, f) for d, _, files in os.walk(os.path.join(base, "src/main/res")) for f in files]
stamp = os.path.join(target, "aars", ".stamp")
if os.path.exists(stamp) and os.path.exists(os.path.join(target, "classes", "androidx")) \
        and os.path.getmtime(stamp) > max(os.path.getmtime(p) for p in inputs):
    sys.exit(0)

runtime = aar_list("aar-runtime.txt")
test_only = [p for p in aar_list("aar-test.txt") if p not in runtime]
work = os.path.join(target, "aars")
shutil.rmtree(work, ignore_errors=True)

defined_attrs = set()
library_ids = set()
extra_packages = []
res_dirs = []


def unpack(aar, classes_dir):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(work, name)
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    jars = [os.path.join(out, "classes.jar")]
    libs = os.path.join(out, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
    os.makedirs(classes_dir, exist_ok=True)
    refs = b""
    for jar in jars:
        if not os.path.exists(jar):
            continue
        with zipfile.ZipFile(jar) as z:
            for entry in z.namelist():
                data = z.read(entry) if entry.endswith(".class") else b""
                refs += data if b"/R$" in data else b""
            z.extractall(classes_dir, [e for e in z.namelist() if not e.startswith("META-INF/")])
    return out, refs


def fix_values(path):
    dom = minidom.parse(path)
    root = dom.documentElement
    changed = False
    for node in list(root.childNodes):
        if node.nodeType != node.ELEMENT_NODE:
            continue
        if node.tagName == "id":
            item = dom.createElement("item")
            item.setAttribute("type", "id")
            item.setAttribute("name", node.getAttribute("name"))
            root.replaceChild(item, node)
            changed = True
        elif node.tagName == "attr":
            name = node.getAttribute("name")
            if name.startswith("android:"):
                continue
            if name in defined_attrs:
                root.removeChild(node)
                changed = True
            elif node.hasAttribute("format") or node.getElementsByTagName("enum") or node.getElementsByTagName("flag"):
                defined_attrs.add(name)
        elif node.tagName == "declare-styleable":
            seen = set()
            for attr in list(node.getElementsByTagName("attr")):
                name = attr.getAttribute("name")
                if name in seen:
                    node.removeChild(attr)
                    changed = True
                    continue
                seen.add(name)
                defines = attr.hasAttribute("format") or attr.childNodes
                if name.startswith("android:"):
                    if attr.hasAttribute("format"):
                        attr.removeAttribute("format")
                        changed = True
                elif defines and name in defined_attrs:
                    if attr.hasAttribute("format"):
                        attr.removeAttribute("format")
                    for child in list(attr.childNodes):
                        attr.removeChild(child)
                    changed = True
                elif defines:
                    defined_attrs.add(name)
    if changed:
        with open(path, "w", encoding="utf-8") as f:
            f.write(dom.toxml())


def scan_ids(path):
    text = open(path, encoding="utf-8", errors="replace").read()
    library_ids.update(re.findall(r'@\+id/([A-Za-z0-9_.]+)', text))


for aar in runtime + test_only:
    out, refs = unpack(aar, os.path.join(target, "classes" if aar in runtime else "test-classes"))
    res = os.path.join(out, "res")
    if aar not in runtime or not os.path.isdir(res):
        continue
    manifest = minidom.parse(os.path.join(out, "AndroidManifest.xml")).documentElement
    package = manifest.getAttribute("package")
    if (package.replace(".", "/") + "/R$").encode() in refs:
        extra_packages.append(package)
    for folder in sorted(os.listdir(res)):
        for name in sorted(os.listdir(os.path.join(res, folder))):
            path = os.path.join(res, folder, name)
            if not name.endswith(".xml"):
                continue
            if folder.startswith("values"):
                fix_values(path)
            else:
                scan_ids(path)
    res_dirs.append(res)

ids_dir = os.path.join(work, "ids", "values")
os.makedirs(ids_dir)
with open(os.path.join(ids_dir, "ids.xml"), "w") as f:
    f.write("<resources>\n" + "".join('<item type="id" name="%s"/>\n' % i for i in sorted(library_ids)) + "</resources>\n")

r_dir = os.path.join(target, "generated-sources", "r")
shutil.rmtree(r_dir, ignore_errors=True)
os.makedirs(r_dir)
command = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
           "-M", os.path.join(base, "src/main/AndroidManifest.xml"), "-I", FRAMEWORK,
           "-S", os.path.join(base, "src/main/res")]
for res in res_dirs + [os.path.dirname(ids_dir)]:
    command += ["-S", res]
command += ["-J", r_dir, "-F", os.path.join(target, "resources.apk")]
if extra_packages:
    command += ["--extra-packages", ":".join(extra_packages)]
subprocess.run(command, check=True)

native = os.path.join(target, "native")
os.makedirs(native, exist_ok=True)
subprocess.run(["gcc", "-shared", "-fPIC", "-O2",
                "-I" + os.path.join(java_home, "include"), "-I" + os.path.join(java_home, "include", "linux"),
                os.path.join(base, "stubs", "analitics", "analitics.c"),
                "-o", os.path.join(native, "libanalitics.so")], check=True)
open(stamp, "w").close()
