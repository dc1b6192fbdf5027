package com.ixredor.common.models;

/**
 * Provides methods to escape/unescape argument names/values
 */
public class ModelArgEncoder
{
	
	// Replacements are applied in declaration order
	enum CharacterReplacements
	{
		TAB("\t", "%T%"),
		SPACE(" ", "%20"),
		CARRIAGE_RETURN("\r", "%R"),
		NEW_LINE("\n","%NL");
		
		private String character; // original
		private String escaped; // escaped
		
		CharacterReplacements(String original, String escaped)
		{
			this.character = original;
			this.escaped = escaped;
		}
		
		public final String getCharacter()
		{
			return this.character;
		}
		
		public final String getEscaped()
		{
			return this.escaped;
		}
	}
	
	
	/**
	 * Iterate through the CharacterReplacement enum and replace the character with its "escaped" version.
	 * @param input The input to escape
	 * @return The escaped version of the input
	 */
	public String encode(String input)
	{
		String newInput = input;
		
		for (CharacterReplacements replacement : CharacterReplacements.values())
		{
			// replaceAll takes the first argument as a regular expression. Tab, space, CR and LF
			// match themselves, and the replacements hold no '$' or backslash.
			newInput = newInput.replaceAll(replacement.getCharacter(), replacement.getEscaped());
		}
		
		return newInput;
	}
	
	
	/**
	 * Iterate through the CharacterReplacement enum and remove all the escaped version of the characters and replace with the actual character.
	 * @param input The input to unescape
	 * @return The regularized version if the input
	 */
	public String decode(String input)
	{
		String newInput = input;
		for (CharacterReplacements replacement : CharacterReplacements.values())
		{
			// Any escape form already present in the input is decoded too. For example, an
			// original "%20" comes back as a space, and null input throws NullPointerException.
			newInput = newInput.replaceAll(replacement.getEscaped(), replacement.getCharacter());
		}
		return newInput;
	}
	
}
