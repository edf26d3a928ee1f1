package com.dalvevel.dominocounter.model;

import com.dalvevel.dominocounter.config.ConfiguracaoFirebase;
import com.google.firebase.database.DatabaseReference;

/**
 * A player, stored under usuarios/<id>, where id is the Base64 of the e-mail.
 */
public class Usuario {

    private String id;
    private String nome;
    private String email;
    private String avatar;

    /**
     * Writes nome and email one by one, so the node's avatar and championship children stay.
     */
    public void salvar() {
        DatabaseReference usuario = ConfiguracaoFirebase.getFirebase().child("usuarios").child(getId());
        usuario.child("nome").setValue(getNome());
        usuario.child("email").setValue(getEmail());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
