package com.dalvevel.dominocounter.model;

/**
 * A championship's config node: its name and the id of the user who made it.
 */
public class Campeonato {

    private String nome;
    private String owner;

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }
}
