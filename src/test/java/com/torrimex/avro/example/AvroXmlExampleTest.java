/*
 * Runs the example's entry point on its own files: users.xml is written to Avro with users.avsc,
 * then printed back as XML and compared with the source text; the examples paths are relative, so
 * they resolve against the working directory.
 */
package com.torrimex.avro.example;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AvroXmlExampleTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void toavroThenToxmlGivesTheRecordsBack() throws Exception {
		String avro = folder.newFile("users.avro").getPath();
		AvroXmlExample.main(new String[] { "toavro", "examples/users.avsc", "examples/users.xml", avro });

		// Standard output and the default zone are process-wide, so both are saved here and
		// restored in finally, even when toxml throws.
		PrintStream stdout = System.out;
		TimeZone zone = TimeZone.getDefault();
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			// users.xml writes its timestamps in UTC.
			TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
			System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
			AvroXmlExample.main(new String[] { "toxml", avro });
		} finally {
			System.setOut(stdout);
			TimeZone.setDefault(zone);
		}
		String expected = Files.readString(Path.of("examples/users.xml"));
		// Whitespace between tags is stripped from the expected file only, and trim drops the
		// newline that toxml prints after the document.
		assertEquals(expected.replaceAll(">\\s+<", "><").trim(), printed.toString(StandardCharsets.UTF_8).trim());
	}
}
