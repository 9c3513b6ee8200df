// Stand-in for authlib's player profile: only the name, which the mod compares with the local player's.
package com.mojang.authlib;

public record GameProfile(String name) {
}
