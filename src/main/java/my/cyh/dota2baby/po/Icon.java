/*
 * Empty Serializable type with a fixed version id and no fields.
 */
package my.cyh.dota2baby.po;

import java.io.Serializable;

/**
 * BabyLBS.icon 的类型；没有代码读取它的成员。
 */
public class Icon implements Serializable {
	private static final long serialVersionUID = 1L;
}
