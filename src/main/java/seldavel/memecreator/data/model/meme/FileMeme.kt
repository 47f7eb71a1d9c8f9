package seldavel.memecreator.data.model.meme

class FileMeme(var filePath: String)
