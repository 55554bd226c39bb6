/*
 * Kinds of flip target; FlipTypeMessage maps a parsed ordinal onto these.
 */
package com.valtanor.protocol;

public enum FlipType { 
	FlipTypes_MCE_e, 
	FlipTypes_Boxee_e,
	FlipTypes_Hulu_e,
	FlipTypes_Fandango_e,
	FlipTypes_None_e,
}
