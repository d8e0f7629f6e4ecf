#!/usr/bin/env python3
"""Writes the placeholder resources under src/main/resources/res (python3, stdlib only)."""
import math
import os
import struct
import zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'res')


def write(name, data):
    path = os.path.join(ROOT, name)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def png(w, h, rgb):
    """One-colour indexed PNG, each byte rotated left by one bit as GameUtil.loadImage expects."""
    def chunk(tag, body):
        return struct.pack('>I', len(body)) + tag + body + struct.pack('>I', zlib.crc32(tag + body))
    data = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', struct.pack('>I', rgb)[1:])
            + chunk(b'IDAT', zlib.compress(b'\0' * ((w + 1) * h))) + chunk(b'IEND', b''))
    return bytes(((b << 1) | (b >> 7)) & 0xff for b in data)


def utf(s):
    return struct.pack('>H', len(s)) + s.encode('ascii')


def bank(name, actors, actions):
    """AnimationBank index + _all file: actor i has one key group (one key on clip i, a 20x14
    filled rectangle, resource 6666) and `actions` actions of one frame each (duration byte 10)."""
    data = [struct.pack('>hbhhhhB', 1, 0, 1, i, 0, 0, 0) + struct.pack('>h', actions)
            + struct.pack('>hhBBh', 1, 0, 0, 10, 0) * actions + struct.pack('>h', 0)
            for i in range(actors)]
    images = ['bank0', 'bank1', 'bank2']  # three resources, so palettes 0..2 pass drawActor
    index = bytes([1, 0, 0, 0]) + struct.pack('>h', len(images))
    index += b''.join(utf(n) + utf('') for n in images) + struct.pack('>hh', 0, actors)
    for i in range(actors):
        rgb = 0x303030 + ((i * 71) % 200 << 16) + ((i * 43) % 200 << 8) + (i * 97) % 200
        index += struct.pack('>hHHhh', 6666, rgb >> 16, rgb & 0xffff, 20, 14)
    index += struct.pack('>h', actors) + b''.join(struct.pack('>i', len(d)) for d in data)
    write('ks/%s.bin' % name, index)
    write('ks/%s_all.bin' % name, b''.join(data))


def track(n=20, a=7000, b=5000, half=450):
    """Elliptic loop; the edge point lies left of the direction of increasing index (on the mini
    map, x right and z down). Segments 3, 9 and 15 hold three item boxes each."""
    c = [(a * math.cos(2 * math.pi * i / n), b * math.sin(2 * math.pi * i / n)) for i in range(n)]
    out = struct.pack('>h', n)
    for i in range(n):
        dx, dz = c[(i + 1) % n][0] - c[i - 1][0], c[(i + 1) % n][1] - c[i - 1][1]
        d = math.hypot(dx, dz)
        edge = (c[i][0] + half * dz / d, c[i][1] - half * dx / d)
        out += struct.pack('>4h', *[round(v / 2) for v in c[i] + edge])
        if i % 6 != 3:
            out += b'\0'
            continue
        (x0, z0), (x1, z1) = c[i], c[(i + 1) % n]
        d = math.hypot(x1 - x0, z1 - z0)
        out += struct.pack('>b', 3)
        for s in (-200, 0, 200):  # billboard record (type 1), kind 2 = item box, mid-quad
            x, z = (x0 + x1) / 2 + s * (z1 - z0) / d, (z0 + z1) / 2 - s * (x1 - x0) / d
            out += struct.pack('>hhbbhb', round(x / 2), round(z / 2), 1, 0, 0, 2)
    return out


bank('sp', 3, 4)
bank('game', 93, 48)

images = {'shuzi': (96, 10, 0xffffff),  # 16 glyphs of 6 px: digits 0..9, then signs 10..15
          'kuang': (52, 42, 0x8b5a2b),  # nine-slice corners/edges 0..42, cursor at (44,25) 7x4
          'jinbi': (12, 12, 0xffd700), 'huangguan': (16, 12, 0xffa500),
          'ps': (80, 10, 0xffffff)}     # ten 8-px digits
shapes = [(2, 2), (3, 3), (2, 2), (4, 1), (2, 3), (4, 2), (3, 2), (3, 3), (4, 2)]  # cols, rows
for i, (w, h) in enumerate(shapes):
    images['p%d' % i] = (25 * w, 25 * h, 0x6080c0)  # board cells are 25 px
    images['xp%d' % i] = (8 * w, 8 * h, 0x404060)   # thumbnails are 8 px per cell
for i in range(3):
    images['moregame%d' % i] = (120, 80, 0x808080)
    images['bank%d' % i] = (8, 8, 0xff00ff)
for i in range(6):
    images['bg%d' % i] = (240, 64, 0x4a7a3a) if i < 4 else (240, 320, 0x20304a)
for name, (w, h, rgb) in images.items():
    write('imgs/%s.png' % name, png(w, h, rgb))

write('sin.bin', b''.join(struct.pack('>i', round(math.sin(math.radians(d)) * 65536))
                          for d in range(360)))

for i in range(12):
    write('track/track%d.bin' % i, track())

# Silent Standard MIDI file: format 0, one track, tempo 120, one bar long.
midi = b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
events = b'\x00\xff\x51\x03\x07\xa1\x20' + b'\x83\x00\xff\x2f\x00'
midi += b'MTrk' + struct.pack('>I', len(events)) + events
for name in ('menu', 'race0', 'race1', 'race2', 'dialog', 'win', 'lose'):
    write('sounds/%s.mid' % name, midi)
