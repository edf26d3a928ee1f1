/*
 * Holds one named entry with four counts (trophy, golden, silver, bronze) as a mutable bean: each
 * field has a plain getter and setter and nothing else.
 */
package com.dalvevel.dominocounter.model;

public class Hall {

    private String nome;
    /**
     * Counts are boxed Integers, so each stays null until set, and unboxing an unset getter result
     * throws NullPointerException.
     */
    private Integer trophy;
    private Integer golden;
    private Integer silver;
    private Integer bronze;

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public Integer getTrophy() {
        return trophy;
    }

    public void setTrophy(Integer trophy) {
        this.trophy = trophy;
    }

    public Integer getGolden() {
        return golden;
    }

    public void setGolden(Integer golden) {
        this.golden = golden;
    }

    public Integer getSilver() {
        return silver;
    }

    public void setSilver(Integer silver) {
        this.silver = silver;
    }

    public Integer getBronze() {
        return bronze;
    }

    public void setBronze(Integer bronze) {
        this.bronze = bronze;
    }
}
