// Stand-in for the game's text renderer, which is not rebuilt: screens only hand it on.
package net.minecraft;

public class class_327 {
}
