package com.jalrora.dirtyjack.celparty;

/**
 * One record of the scenario: its number, picture letter, type (d, c, a, r or f), the record an
 * 'r' frame refers to, the number of choices, the speaker icons, the jumps and the text indexes.
 */
public class ScenarioFrame {

	int numerKlatki;
	char obrazek;
	char typKlatki;
	int numerRef;
	int iloscWyb;
	char ikony[];
	int skoki[];
	int numerTekstu[];

	public ScenarioFrame(int numerKlatki, char obrazek, char typKlatki, int numerRef, int iloscWyb,
			char ikony[], int skoki[], int numerTekstu[]) {
		this.numerKlatki = numerKlatki;
		this.obrazek = obrazek;
		this.typKlatki = typKlatki;
		this.numerRef = numerRef;
		this.iloscWyb = iloscWyb;
		this.ikony = ikony;
		this.skoki = skoki;
		this.numerTekstu = numerTekstu;
	}
}
