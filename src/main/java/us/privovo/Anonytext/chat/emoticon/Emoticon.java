/*
 * Fixed set of emoticon identifiers, each name wrapped in underscores.
 */
package us.privovo.Anonytext.chat.emoticon;

public enum Emoticon
{
	_angry_,
	_cry_,
	_devil_,
	_happy_,
	_heart_,
	_sad_,
	_shocked_,
	_smile_,
	_startrek_,
	_wink_,
	_female_,
	_male_,
	_kiss_,
	_confused_,
	_squigly_
}
