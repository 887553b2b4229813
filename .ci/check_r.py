#!/usr/bin/env python3
"""Checks that every resource aapt built (target/aapt/R.txt) has the id the committed R.java gives it."""
import re, sys
r = open('src/main/java/br/com/lordeto/mcommerce_onofre/R.java').read()
ids = {}
for m in re.finditer(r'public static final class (\w+) \{(.*?)\}', r, re.S):
    for name, value in re.findall(r'int (\w+)=(0x[0-9a-f]+);', m.group(2)):
        ids[(m.group(1), name)] = value
bad = []
for line in open('target/aapt/R.txt'):
    kind, rtype, name, value = line.split(None, 3)
    if kind == 'int' and ids.get((rtype, name)) != value.strip():
        bad.append(f'{rtype}/{name} {value.strip()} (R.java: {ids.get((rtype, name))})')
print('\n'.join(bad) or 'R.txt agrees with R.java')
sys.exit(1 if bad else 0)
