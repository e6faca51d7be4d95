package io.melbetro.social.translation.service;

/** Stand-in for the platform's content translation: the task tools are given it and call nothing of it. */
public class TranslationService {
}
