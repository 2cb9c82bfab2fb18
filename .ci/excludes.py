#!/usr/bin/env python3
"""Recomputes pom.xml's compiler <excludes> and <testExcludes> (README, "Left out of the build").

Compiles every file under src/main/java and stubs/main with javac, drops the files that fail until the rest
compiles, then does the same for src/test/java and stubs/test against the result, and writes what failed into
the two lists. Run after `mvn -B test-compile` has made target/ (R.java, the aar classes):
    python3 .ci/excludes.py [--show File.java ...]   (--show prints those files' own errors)
"""
import glob, os, re, subprocess, sys, tempfile

os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
show = sys.argv[sys.argv.index('--show') + 1:] if '--show' in sys.argv else []


def classpath(scope):
    out = tempfile.mktemp()
    subprocess.run(['mvn', '-B', '-q', 'dependency:build-classpath', '-Dmdep.outputFile=' + out,
                    '-DincludeScope=' + scope], check=True, stdout=subprocess.DEVNULL)
    return open(out).read().strip()


def fixpoint(files, cp, roots, report):
    out, cur, first = tempfile.mkdtemp(), list(files), True
    while cur:
        r = subprocess.run(['javac', '-nowarn', '-Xmaxerrs', '100000', '-proc:none', '--release', '17',
                            '-encoding', 'UTF-8', '-cp', cp, '-d', out] + cur, capture_output=True, text=True)
        if first and report:
            keep = False
            for line in r.stderr.splitlines():
                m = re.match(r'^(\S+\.java):\d+: error', line)
                keep = any(m.group(1).endswith(s) for s in report) if m else keep and not re.match(r'^\d+ errors?$', line)
                if keep:
                    print(line)
        first = False
        bad = set(re.findall(r'^((?:%s)/\S+\.java):\d+: error' % '|'.join(roots), r.stderr, re.M))
        if not bad:
            if r.returncode:
                sys.exit(r.stderr[-3000:])
            break
        cur = [f for f in cur if f not in bad]
    return cur, out


def listed(roots):
    return sorted(f for root in roots for f in glob.glob(root + '/**/*.java', recursive=True))


def block(tag, roots, kept, note):
    ex = [f.split('/', 3)[-1] if f.startswith('src/') else f.split('/', 2)[-1] for f in listed(roots) if f not in kept]
    text = '<%s>\n            <!-- %s -->\n' % (tag, note) + ''.join(
        '            <exclude>%s</exclude>\n' % e for e in ex) + '          </%s>' % tag
    return ex, text


main_roots, test_roots = ['src/main/java', 'stubs/main'], ['src/test/java', 'stubs/test']
cp = classpath('compile') + ':target/generated-sources/r:target/aar/profileinstaller/classes.jar'
main, out = fixpoint(listed(main_roots), cp, main_roots, show)
test, _ = fixpoint(listed(test_roots), out + ':' + classpath('test'), test_roots, show)
pom = open('pom.xml').read()
ex, text = block('excludes', main_roots, set(main), 'Files that do not compile yet: this list only shrinks (README, "Left out of the build").')
pom = re.sub(r'<excludes>.*?</excludes>', lambda m: text, pom, flags=re.S)
tex, text = block('testExcludes', test_roots, set(test), 'Tests and stand-ins whose main classes are not in the build yet.')
pom = re.sub(r'<testExcludes>.*?</testExcludes>', lambda m: text, pom, flags=re.S)
open('pom.xml', 'w').write(pom)
print('compiling %d of %d; excluded %d main, %d test' % (len(main), len(main) + len(ex), len(ex), len(tex)))
