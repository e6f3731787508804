package xyz.fenveza.relaxation.api.model
