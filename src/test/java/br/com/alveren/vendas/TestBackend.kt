package br.com.alveren.vendas

import java.io.File

/**
 * Runs the backend stand-in (stubs/backend.py) on a free port of 127.0.0.1 for one test class.
 */
class TestBackend : AutoCloseable {
    val ordersFile: File = File.createTempFile("orders", ".jsonl")
    private val process: Process = ProcessBuilder(
        "python3", "stubs/backend.py", "--port", "0", "--orders", ordersFile.path
    ).redirectError(ProcessBuilder.Redirect.INHERIT).start()
    val url: String = process.inputStream.bufferedReader().readLine()

    override fun close() {
        process.destroy()
        ordersFile.delete()
    }

    companion object {
        const val TOKEN = "filial-centro-0001"
    }
}
