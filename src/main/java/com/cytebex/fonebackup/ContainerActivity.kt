package com.cytebex.fonebackup

import androidx.appcompat.app.AppCompatActivity

// A plain screen that ActionListener backs out of when Wi-Fi Direct is unsupported.
open class ContainerActivity : AppCompatActivity()
