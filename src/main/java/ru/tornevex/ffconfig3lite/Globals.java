package ru.tornevex.ffconfig3lite;

/** Another name for ConnectionState, which holds all of the state. */
public class Globals extends ConnectionState {
}
