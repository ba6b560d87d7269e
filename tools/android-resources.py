#!/usr/bin/env python3
"""Build step of the Maven build (phase generate-sources).

Unpacks the library AARs that Maven copied to target/aars (code into target/classes) and
target/test-aars (code into target/test-classes), compiles the app's resources together with the
libraries' ones using Debian's aapt, and writes an R class for every library package from its own
R.txt with the final ids.
"""
import io
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
GEN = os.path.join(TARGET, "generated-sources", "aapt")


def unpack_jar(data, dest):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for entry in jar.namelist():
            if entry.startswith("META-INF/") or entry.endswith("/"):
                continue
            path = os.path.join(dest, entry)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, "wb") as out:
                out.write(jar.read(entry))


def unpack_code(aar, dest):
    for entry in aar.namelist():
        if entry == "classes.jar":
            unpack_jar(aar.read(entry), dest)


def rewrite(path, text):
    """The rewrites aapt 10 needs on library resources."""
    folder = os.path.basename(os.path.dirname(path))
    if folder.startswith("values"):
        text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<attr\s+format="[^"]*"\s+name="(android:[^"]+)"', r'<attr name="\1"', text)
        text = re.sub(r'<attr\s+name="(android:[^"]+)"\s+format="[^"]*"', r'<attr name="\1"', text)
        text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                      r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    if folder.startswith("layout"):
        text = re.sub(r'(?<!\+)@id/', '@+id/', text)
    return text


def unpack_res(aar, dest):
    found = False
    for entry in aar.namelist():
        if not entry.startswith("res/") or entry.endswith("/"):
            continue
        folder = entry.split("/")[1]
        if re.search(r"-v3\d", folder):
            continue
        found = True
        path = os.path.join(dest, entry[len("res/"):])
        os.makedirs(os.path.dirname(path), exist_ok=True)
        data = aar.read(entry)
        if entry.endswith(".xml"):
            data = rewrite(path, data.decode("utf-8")).encode("utf-8")
        with open(path, "wb") as out:
            out.write(data)
    return found


def read_symbols(text):
    symbols = {}
    for line in text.splitlines():
        parts = line.split(" ", 3)
        if len(parts) == 4:
            symbols[(parts[1], parts[2])] = (parts[0], parts[3])
    return symbols


def write_r(package, names, final):
    by_type = {}
    for key in names:
        if key in final:
            by_type.setdefault(key[0], []).append((key[1], final[key]))
    lines = ["package %s;" % package, "", "public final class R {"]
    for kind in sorted(by_type):
        lines.append("  public static final class %s {" % kind)
        for name, (java_type, value) in sorted(by_type[kind]):
            if java_type == "int[]":
                lines.append("    public static final int[] %s = %s;" % (name, value))
            else:
                lines.append("    public static final int %s = %s;" % (name, value))
        lines.append("  }")
    lines.append("}")
    folder = os.path.join(GEN, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "R.java"), "w") as out:
        out.write("\n".join(lines) + "\n")


def main():
    classes = os.path.join(TARGET, "classes")
    test_classes = os.path.join(TARGET, "test-classes")
    res_root = os.path.join(TARGET, "aar-res")
    shutil.rmtree(res_root, ignore_errors=True)
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)

    libraries = []
    for folder, dest in (("aars", classes), ("test-aars", test_classes)):
        path = os.path.join(TARGET, folder)
        for name in sorted(os.listdir(path)) if os.path.isdir(path) else []:
            with zipfile.ZipFile(os.path.join(path, name)) as aar:
                unpack_code(aar, dest)
                if folder != "aars":
                    continue
                manifest = aar.read("AndroidManifest.xml").decode("utf-8")
                package = re.search(r'package="([^"]+)"', manifest).group(1)
                res = os.path.join(res_root, name[:-len(".aar")])
                has_res = unpack_res(aar, res)
                r_txt = aar.read("R.txt").decode("utf-8")
                libraries.append((package, res if has_res else None, r_txt))

    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
               "-M", os.path.join(BASE, "src/main/AndroidManifest.xml"),
               "-S", os.path.join(BASE, "src/main/res")]
    for _, res, _ in libraries:
        if res:
            command += ["-S", res]
    command += ["-I", FRAMEWORK, "-J", GEN, "-F", os.path.join(TARGET, "resources.ap_"),
                "--output-text-symbols", TARGET]
    result = subprocess.run(command)
    if result.returncode != 0:
        sys.exit(result.returncode)

    with open(os.path.join(TARGET, "R.txt")) as f:
        final = read_symbols(f.read())
    app_package = re.search(r'package="([^"]+)"',
                            open(os.path.join(BASE, "src/main/AndroidManifest.xml")).read()).group(1)
    packages = {}
    for package, _, r_txt in libraries:
        packages.setdefault(package, {}).update(read_symbols(r_txt))
    for package, names in packages.items():
        if names and package != app_package:
            write_r(package, names, final)


if __name__ == "__main__":
    main()
