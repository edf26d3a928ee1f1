/*
 * Holds one row of ranking statistics for a named entry as a mutable bean, with a getter and
 * setter per field and no computation.
 */
package com.dalvevel.dominocounter.model;

public class Ranking {

    private String nome;
    /**
     * pontos and accu are primitive doubles, so they read 0.0 until set, whereas every Integer
     * field below reads null until set.
     */
    private double pontos;
    private double accu;
    private Integer capotepro;
    private Integer capotecontra;
    private Integer partidaganha;
    private Integer partidaperdida;
    private Integer placarpro;
    private Integer placarcontra;
    /**
     * saldo and saldocapote are stored as given; nothing here derives them from placarpro,
     * placarcontra, capotepro or capotecontra.
     */
    private Integer saldo;
    private Integer saldocapote;

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public double getPontos() {
        return pontos;
    }

    public void setPontos(double pontos) {
        this.pontos = pontos;
    }

    public double getAccu() {
        return accu;
    }

    public void setAccu(double accu) {
        this.accu = accu;
    }

    public Integer getCapotepro() {
        return capotepro;
    }

    public void setCapotepro(Integer capotepro) {
        this.capotepro = capotepro;
    }

    public Integer getCapotecontra() {
        return capotecontra;
    }

    public void setCapotecontra(Integer capotecontra) {
        this.capotecontra = capotecontra;
    }

    public Integer getPartidaganha() {
        return partidaganha;
    }

    public void setPartidaganha(Integer partidaganha) {
        this.partidaganha = partidaganha;
    }

    public Integer getPartidaperdida() {
        return partidaperdida;
    }

    public void setPartidaperdida(Integer partidaperdida) {
        this.partidaperdida = partidaperdida;
    }

    public Integer getPlacarpro() {
        return placarpro;
    }

    public void setPlacarpro(Integer placarpro) {
        this.placarpro = placarpro;
    }

    public Integer getPlacarcontra() {
        return placarcontra;
    }

    public void setPlacarcontra(Integer placarcontra) {
        this.placarcontra = placarcontra;
    }

    public Integer getSaldo() {
        return saldo;
    }

    public void setSaldo(Integer saldo) {
        this.saldo = saldo;
    }

    /**
     * The accessor pair is named SaldoCapote while the field is saldocapote, so JavaBeans-style
     * mappers see a property called saldoCapote and field-based mappers see saldocapote.
     */
    public Integer getSaldoCapote() {
        return saldocapote;
    }

    public void setSaldoCapote(Integer saldocapote) {
        this.saldocapote = saldocapote;
    }
}
