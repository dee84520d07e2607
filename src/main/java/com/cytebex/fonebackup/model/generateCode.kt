package com.cytebex.fonebackup.model

class generateCode
