/*
 * Fieldless marker class; a receiver can tell it apart only by its type.
 */
package com.belvalin.hs.g.cn.patient.entity.event;

public class UserUpdateEvent {
}
