/*
 * Gender choices; saving keeps Male or Female and clears gender otherwise.
 */
package us.privovo.Anonytext.chat;

enum Gender {
	Male, Female, Unspecified
}
