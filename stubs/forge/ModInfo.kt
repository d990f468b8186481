// Stand-in for Forge's ModInfo, with the mod's file as owningFile.file.filePath.
package net.minecraftforge.fml.loading.moddiscovery

import java.nio.file.Path

class ModFile(val filePath: Path)
class ModFileInfo(val file: ModFile)

class ModInfo(val modId: String, val displayName: String, val version: String, file: Path) {
    val owningFile = ModFileInfo(ModFile(file))
}
