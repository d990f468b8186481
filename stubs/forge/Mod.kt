// Stand-in for Forge's @Mod annotation: marks the object the host constructs for a mod id.
package net.minecraftforge.fml.common

annotation class Mod(val value: String)
