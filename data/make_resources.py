#!/usr/bin/env python3
"""Writes the game's resources into src/main/resources from the plain sources beside this script:
texts.txt (the 31 texts of /tr, one a line), stories/sN.txt (one page a line), maps/mN.txt (a
header, a blank line, then the grid; LEGEND below gives the tile of each character) and the blank
placeholder images. Run: python3 data/make_resources.py
"""
import glob
import os
import struct
import zlib

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, '..', 'src', 'main', 'resources')

# Blank placeholder art: name, width, height.
IMAGES = [('i0', 176, 220), ('i2', 22, 148), ('i3', 176, 40), ('i4', 64, 64), ('i5', 4, 8),
          ('i6', 64, 224)]

LEGEND = {
    ' ': 0, '#': 1, 'W': 2, '.': 3, ':': 4, ',': 5, 't': 12, 'O': 16, 'g': 17, 'G': 18, 'D': 19,
    'b': 20, 'c': 21, 'E': 28, 'n': 36, 'S': 40, 'd': 41, 'H': 44, 'A': 48, 'B': 51, 's': 56,
    '>': 57, 'm': 58, '?': 59, '<': 60,
}


class Bits:
    """Bits written from the most significant end, as BitReader reads them."""

    def __init__(self):
        self.bits = []

    def put(self, value, width):
        self.bits.extend((value >> i) & 1 for i in range(width - 1, -1, -1))

    def align(self):
        self.bits.extend([0] * (-len(self.bits) % 8))

    def byte(self, value):
        self.align()
        self.put(value & 0xff, 8)

    def short(self, value):
        self.align()
        self.put(value & 0xffff, 16)

    def code(self, path):
        self.bits.extend(int(b) for b in path)

    def string(self, text, codes):
        # Length as readExpGolomb reads it: k one bits, a zero, then (4 << k) - k - 1 bits.
        k = 0
        while len(text) >= 1 << ((4 << k) - k - 2):
            k += 1
        self.put((1 << (k + 1)) - 2, k + 1)
        self.put(len(text), (4 << k) - k - 1)
        for ch in text:
            self.code(codes[ord(ch)])
        self.align()

    def data(self):
        self.align()
        return bytes(int(''.join(map(str, self.bits[i:i + 8])), 2) for i in range(0, len(self.bits), 8))


def tree(symbols):
    """Entries in pairs from index 0; an entry >= 0 is the next pair, a leaf holds ~symbol."""
    entries, codes = [], {}

    def node(part, path):
        if len(part) == 1:
            codes[part[0]] = path
            return ~part[0]
        at = len(entries)
        entries.extend([0, 0])
        half = (len(part) + 1) // 2
        entries[at] = node(part[:half], path + '0')
        entries[at + 1] = node(part[half:], path + '1')
        return at

    node(symbols, '')
    return entries, codes


def png(width, height):
    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body))
    rows = b''.join(b'\0' + b'\0\0\0\0' * width for _ in range(height))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))


def read_lines(path):
    with open(path, encoding='utf-8') as f:
        return f.read().split('\n')


def read_map(path):
    lines = read_lines(path)
    blank = lines.index('')
    header = dict(line.split(':', 1) for line in lines[:blank])
    grid = [line for line in lines[blank + 1:] if line]
    return {k.strip(): v.strip() for k, v in header.items()}, grid


def write(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


def main():
    os.makedirs(OUT, exist_ok=True)
    texts = read_lines(os.path.join(HERE, 'texts.txt'))[:31]
    stories = {os.path.basename(p)[:-4]: [l for l in read_lines(p) if l]
               for p in sorted(glob.glob(os.path.join(HERE, 'stories', 's*.txt')))}
    maps = {os.path.basename(p)[:-4]: read_map(p)
            for p in sorted(glob.glob(os.path.join(HERE, 'maps', 'm*.txt')))}

    chars = set(''.join(texts))
    for pages in stories.values():
        chars.update(''.join(pages))
    for header, _ in maps.values():
        chars.update(header['title'])
    char_tree, char_codes = tree(sorted(ord(c) for c in chars))
    map_tree, map_codes = tree(list(range(64)))
    write('md', struct.pack('>%db' % len(map_tree), *map_tree))
    write('td', struct.pack('>%dh' % len(char_tree), *char_tree))

    out = Bits()
    for text in texts:
        out.string(text, char_codes)
    write('tr', out.data())

    for name, pages in stories.items():
        out = Bits()
        out.byte(len(pages))
        for page in pages:
            out.string(page, char_codes)
        write(name, out.data())

    for name, (header, grid) in maps.items():
        width = max(len(row) for row in grid)
        out = Bits()
        out.short(width)
        out.short(len(grid))
        for row in grid:
            for ch in row.ljust(width):
                out.code(map_codes[LEGEND[ch]])
        out.align()
        out.string(header['title'], char_codes)
        out.byte(int(header['capacity']))
        out.byte(int(header['next']))
        out.byte(int(header['time']))
        write(name, out.data())

    for name, width, height in IMAGES:
        write(name, png(width, height))


if __name__ == '__main__':
    main()
