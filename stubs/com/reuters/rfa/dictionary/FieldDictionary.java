/*
 * Stand-in for the proprietary market-data client library com.reuters.rfa, which no public
 * registry serves. Written from the calls the tr.elektron code makes; only those members exist.
 */
package com.reuters.rfa.dictionary;

import com.reuters.rfa.omm.OMMTypes;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Field definitions and enumerated values, read from two text files.
 * <p>
 * Field dictionary: one field a line, columns separated by blanks, the display name quoted:
 * {@code ACRONYM "DISPLAY NAME" FID RIPPLES_TO FIELD_TYPE LENGTH RWF_TYPE RWF_LENGTH}. Only the
 * acronym, the fid and the RWF type (INT64, UINT64, REAL64, DATE, TIME, ENUM, ASCII_STRING,
 * RMTES_STRING) are used. Lines starting with '!' are comments, except
 * {@code !tag DictionaryId N}.
 * <p>
 * Enum type file: blocks of {@code ACRONYM FID} lines, each block followed by its value lines
 * {@code VALUE "DISPLAY" [meaning]}; the values apply to every field named in the block.
 */
public class FieldDictionary
{
	private short dictId = 1;

	private final Map<Short, FidDef> byId = new HashMap<Short, FidDef>();

	private final Map<String, FidDef> byName = new HashMap<String, FidDef>();

	private final Map<Short, Map<Integer, String>> enums = new HashMap<Short, Map<Integer, String>>();

	private FieldDictionary()
	{
	}

	public static FieldDictionary create()
	{
		return new FieldDictionary();
	}

	public static void readRDMFieldDictionary(FieldDictionary dict, String path)
	{
		int lineNo = 0;
		for (String line : readLines(path))
		{
			lineNo++;
			String trimmed = line.trim();
			if (trimmed.startsWith("!tag DictionaryId"))
			{
				dict.dictId = Short.parseShort(trimmed.substring("!tag DictionaryId".length()).trim());
				continue;
			}
			if (trimmed.isEmpty() || trimmed.startsWith("!"))
			{
				continue;
			}

			List<String> columns = split(trimmed);
			try
			{
				String acronym = columns.get(0);
				short fid = Short.parseShort(columns.get(2));
				short type = ommType(columns.get(columns.size() - 2));
				FidDef def = new FidDef(fid, acronym, type);
				dict.byId.put(fid, def);
				dict.byName.put(acronym, def);
			}
			catch (RuntimeException e)
			{
				throw new DictionaryException(path + ":" + lineNo + ": bad field definition: " + line, e);
			}
		}
	}

	public static void readEnumTypeDef(FieldDictionary dict, String path)
	{
		List<Short> blockFids = new ArrayList<Short>();
		boolean inValues = false;
		int lineNo = 0;
		for (String line : readLines(path))
		{
			lineNo++;
			String trimmed = line.trim();
			if (trimmed.isEmpty() || trimmed.startsWith("!"))
			{
				continue;
			}

			List<String> columns = split(trimmed);
			try
			{
				if (columns.size() >= 2 && line.contains("\"") && columns.get(0).matches("-?\\d+"))
				{
					inValues = true;
					int value = Integer.parseInt(columns.get(0));
					for (Short fid : blockFids)
					{
						dict.enums.computeIfAbsent(fid, k -> new HashMap<Integer, String>()).put(value, columns.get(1));
					}
				}
				else
				{
					if (inValues)
					{
						blockFids.clear();
						inValues = false;
					}
					blockFids.add(Short.parseShort(columns.get(1)));
				}
			}
			catch (RuntimeException e)
			{
				throw new DictionaryException(path + ":" + lineNo + ": bad enum definition: " + line, e);
			}
		}
	}

	public short getDictId()
	{
		return dictId;
	}

	/**
	 * The definition of a field, or null for an unknown fid.
	 */
	public FidDef getFidDef(short fid)
	{
		return byId.get(fid);
	}

	/**
	 * The definition of a field by its acronym, or null.
	 */
	public FidDef getFidDef(String name)
	{
		return byName.get(name);
	}

	/**
	 * The display text of an enumerated value, or null when the enum file does not define it.
	 */
	public String expandedValueFor(short fid, int value)
	{
		Map<Integer, String> values = enums.get(fid);
		return values == null ? null : values.get(value);
	}

	private static List<String> readLines(String path)
	{
		try
		{
			return Files.readAllLines(Paths.get(path), StandardCharsets.ISO_8859_1);
		}
		catch (IOException e)
		{
			throw new DictionaryException("Cannot read dictionary file " + path, e);
		}
	}

	/**
	 * Splits on blanks; a quoted column keeps its blanks and loses its quotes.
	 */
	private static List<String> split(String line)
	{
		List<String> columns = new ArrayList<String>();
		int i = 0;
		while (i < line.length())
		{
			char c = line.charAt(i);
			if (Character.isWhitespace(c))
			{
				i++;
			}
			else if (c == '"')
			{
				int end = line.indexOf('"', i + 1);
				end = end < 0 ? line.length() : end;
				columns.add(line.substring(i + 1, end));
				i = end + 1;
			}
			else
			{
				int end = i;
				while (end < line.length() && !Character.isWhitespace(line.charAt(end)))
				{
					end++;
				}
				columns.add(line.substring(i, end));
				i = end;
			}
		}
		return columns;
	}

	private static short ommType(String rwfType)
	{
		switch (rwfType)
		{
		case "INT64":
		case "INT32":
			return OMMTypes.INT;
		case "UINT64":
		case "UINT32":
			return OMMTypes.UINT;
		case "REAL64":
		case "REAL32":
			return OMMTypes.REAL;
		case "DATE":
			return OMMTypes.DATE;
		case "TIME":
			return OMMTypes.TIME;
		case "ENUM":
			return OMMTypes.ENUM;
		case "ASCII_STRING":
		case "RMTES_STRING":
		case "UTF8_STRING":
			return OMMTypes.ASCII_STRING;
		default:
			throw new IllegalArgumentException("Unknown RWF type: " + rwfType);
		}
	}
}
